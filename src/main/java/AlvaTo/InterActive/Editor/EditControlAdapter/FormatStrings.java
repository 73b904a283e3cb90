/*
 * Holds four strings that are set once in the constructor and read through getters, with no
 * setters. IEditControlAdapter.getFormatStrings returns one of these. Null arguments are stored as
 * given.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

public final class FormatStrings {
    private final String blank;
    private final String tab;
    private final String newLine;
    private final String paragraph;

    public FormatStrings(final String blank, final String tab,
                         final String newLine, final String paragraph) {
        this.blank = blank;
        this.tab = tab;
        this.newLine = newLine;
        this.paragraph = paragraph;
    }

    public final String getBlank() {
        return blank;
    }

    public final String getTab() {
        return tab;
    }

    public final String getNewLine() {
        return newLine;
    }

    public final String getParagraph() {
        return paragraph;
    }
}
