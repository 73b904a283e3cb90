/*
 * Index-based text operations for an edit control that reports changes to TextChangedListener
 * objects added and removed here. Text is read over an index range as UnformattedText, replaced
 * between two indices, selected, and highlighted with an EnumSet of HighlightingStyle.
 * cutDocumentSection returns an int, and paste and release each take an int id.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

import java.util.EnumSet;

public interface IUpdateNotificationBased {
    void addTextChangedListener(final TextChangedListener listener);

    void removeTextChangedListener(final TextChangedListener listener);

    void insertText(final String text, final int firstPara);

    void replaceText(final String newText, final int firstIndex,
            final int lastIndex);

    UnformattedText getText(final int firstOtIndex, final int lastOtIndex);

    Selection getSelection();

    boolean setSelection(final int startIndex, final int endIndex);

    void highlight(final EnumSet<HighlightingStyle> flags,
            final int startIndex, final int endIndex);

    int cutDocumentSection(final int startIndex, final int endIndex);

    void pasteDocumentSection(final int clipboardId, final int position,
            final int flags);

    void releaseDocumentSection(final int clipboardId);
}
