package AlvaTo.InterActive.Editor.TextInterface;

/**
 * The way getNextArea steps through the text from the caret.
 */
public enum Direction {
	FORWARD,
	
	BACKWARD
}
