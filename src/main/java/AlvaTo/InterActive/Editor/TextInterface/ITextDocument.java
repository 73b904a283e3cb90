/*
 * Document contract implemented by TextDocument. It covers ids, area lookup by id, attribute, type
 * set or direction, jump-point insertion, area deletion, saving to a file or to memory, loading
 * from memory and close. getImpl returns a raw long.
 */
package AlvaTo.InterActive.Editor.TextInterface;

import java.util.EnumSet;

public interface ITextDocument {

	String getId();
	String getRecoveryId();
	void setRecoveryId(String RecoveryId);
	Iterable<IArea> getSelection(EnumSet<AreaType> Types);
	IJumpPointArea insertJumpPointArea();
	void deleteArea(int Id, boolean DeleteContent);
	IArea findAreaByAttribute(String AttributeName, String Value);
	IArea getArea(int Id);
	IArea getNextArea(AreaType Type, Direction direction);
	Iterable<IArea> getAreas(EnumSet<AreaType> Types, boolean OnlyAtCursor);
	void save(String Filename, String OptionalFileNameForMetaData);
	TextDocumentData saveToMemory();
	void loadFromMemory(TextDocumentData TextDocumentData);
	void close();
	long getImpl();
}
