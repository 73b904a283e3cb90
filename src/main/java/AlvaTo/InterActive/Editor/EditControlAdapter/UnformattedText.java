/*
 * Pairs a string with an int array, and IUpdateNotificationBased.getText returns one. The array
 * reference is stored and returned without copying, so every holder shares it.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

public final class UnformattedText {
    public UnformattedText(final String text, final int[] invalidSequenceBoundaries) {
        this.text = text;
        this.invalidSequenceBoundaries = invalidSequenceBoundaries;
    }

    public final String getText() {
        return text;
    }

    public final int[] getInvalidSequenceBoundaries() {
        return invalidSequenceBoundaries;
    }

    private final String text;

    private final int[] invalidSequenceBoundaries;
}
