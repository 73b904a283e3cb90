package AlvaTo.InterActive.Editor.EditControlAdapter;

/**
 * Immutable holder for the start and end index of the control's selection, end exclusive. An
 * empty selection is the caret.
 */
public final class Selection {
    private final int startIndex;
    private final int endIndex;

    public Selection(final int startIndex, final int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public final int getStartIndex() {
        return startIndex;
    }

    public final int getEndIndex() {
        return endIndex;
    }
}
