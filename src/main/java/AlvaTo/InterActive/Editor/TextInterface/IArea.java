/*
 * Contract for one area of a document: string attributes by name, an int id, an AreaType,
 * selection and cursor moves, and a from-speech flag. AttributeName holds two attribute keys.
 */
package AlvaTo.InterActive.Editor.TextInterface;

public interface IArea
{
	String getAttribute(String Name);
	void setAttribute(String Name, String Value);
	Iterable<String> getAttributeNames();
	public static class AttributeName{
		public static String DISPLAY_NAME = "SmIaDisplayName";
		public static String FROM_SPEECH = "SmIaFromSpeech";
	}

	int getId();
	AreaType getType();
	void select();
	void setCursorToStart();
	void setCursorToEnd();
	boolean isFromSpeech();
	void setFromSpeech(boolean Value);
}
