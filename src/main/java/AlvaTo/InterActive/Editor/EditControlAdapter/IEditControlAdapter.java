/*
 * Contract that TextDocument takes in its constructor and hands to the native open call. It covers
 * text length, insertion, caret moves and format strings, and it loads or saves whole content or
 * sections, either by file name or as FormattedText bytes.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

import AlvaTo.InterActive.Editor.TextInterface.FormattedText;

public interface IEditControlAdapter {

    Object getCapability(final String capability);

    int getTextLength();

    void insertText(final String text);

    boolean moveCaret(final int position);

    FormatStrings getFormatStrings();

    void insertDocumentSection(final String filename);

    void insertDocumentSection(final FormattedText documentSection);

    FormattedText saveToMemory();

    void loadFromMemory(final FormattedText formattedText);

    void load(final String filename);

    void save(final String filename);
}
