/*
 * Pairs a FormattedText with a MetaData. The constructor is package-private, so Java code outside
 * this package cannot create one. ITextDocument.saveToMemory returns one and loadFromMemory takes
 * one.
 */
package AlvaTo.InterActive.Editor.TextInterface;

public final class TextDocumentData {
	TextDocumentData(FormattedText formattedText, MetaData metaData) {
        this.formattedText = formattedText;
        this.metaData = metaData;
    }

    public FormattedText getFormattedText() {
        return this.formattedText;
    }

    public MetaData getMetaData() {
        return this.metaData;
    }

    private final FormattedText formattedText;

    private final MetaData metaData;
}
