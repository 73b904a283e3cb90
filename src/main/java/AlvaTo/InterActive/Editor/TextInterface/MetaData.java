/*
 * Wraps a byte array, paired with FormattedText in TextDocumentData; it is stored and returned
 * without copying.
 */
package AlvaTo.InterActive.Editor.TextInterface;

public final class MetaData {
    public MetaData(final byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    private final byte[] data;
}
