package AlvaTo.InterActive.Editor.TextInterface;

/**
 * The kinds of area. Values are distinct bits, so a set of types folds into one mask.
 */
public enum AreaType {
	TEXT(1),
	
	JUMP_POINT(2),
	
	BITMAP(4);

    private final int value;

    AreaType(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
