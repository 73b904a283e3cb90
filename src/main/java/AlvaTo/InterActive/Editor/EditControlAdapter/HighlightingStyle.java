/*
 * Each constant carries a fixed int from getValue. Apart from NONE's 0, each value is a distinct
 * single bit. The highlight method takes them as an EnumSet.
 */
package AlvaTo.InterActive.Editor.EditControlAdapter;

public enum HighlightingStyle {
	NONE(0),
	
	PLAYBACK(1),
	
	AUTOTEXT(2),
	
	@Deprecated
	DEBUG1(256),
	
	@Deprecated
	DEBUG2(512),
	
	@Deprecated
	DEBUG3(1024);

    private final int value;

    HighlightingStyle(final int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
