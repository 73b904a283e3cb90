/*
 * Describes one text change as a start plus an original and an updated length, and is delivered to
 * TextChangedListener.textChanged. All three ints are fixed at construction.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

import java.util.EventObject;

public class TextChangedEvent extends EventObject {

    /**
     * Needed because EventObject is Serializable.
     */
    private static final long serialVersionUID = 564443032924710012L;

    private final int start;

    private final int originalLength;

    private final int updatedLength;

    public TextChangedEvent(final Object source, final int start,
            final int originalLength, final int updatedLength) {
        // EventObject's constructor throws IllegalArgumentException on a null source, so every
        // event needs one.
        super(source);
        this.start = start;
        this.originalLength = originalLength;
        this.updatedLength = updatedLength;
    }

    public int getStart() {
        return start;
    }

    public int getOriginalLength() {
        return originalLength;
    }

    public int getUpdatedLength() {
        return updatedLength;
    }

}
