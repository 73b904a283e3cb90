/*
 * Callback receiving each TextChangedEvent; NativeTextChangedListener implements it in native
 * code.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

import java.util.EventListener;

public interface TextChangedListener extends EventListener {
    void textChanged(final TextChangedEvent event);
}
