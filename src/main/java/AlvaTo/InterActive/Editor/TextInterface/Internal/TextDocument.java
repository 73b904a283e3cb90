/*
 * Java face of a native text document. The constructor calls native open with the edit control
 * adapter and data id, and most ITextDocument methods are native. getSelection and getAreas fold
 * an EnumSet of AreaType into one int bit mask before calling private native overloads. The static
 * initializer loads the library once per class load, and on failure it only logs an error, so
 * native calls later throw UnsatisfiedLinkError. finalize also calls close, so close can run for a
 * document that was already closed explicitly.
 */
package AlvaTo.InterActive.Editor.TextInterface.Internal;

import AlvaTo.InterActive.Editor.EditControlAdapter.IEditControlAdapter;
import AlvaTo.InterActive.Editor.TextInterface.AreaType;
import AlvaTo.InterActive.Editor.TextInterface.Direction;
import AlvaTo.InterActive.Editor.TextInterface.IArea;
import AlvaTo.InterActive.Editor.TextInterface.IJumpPointArea;
import AlvaTo.InterActive.Editor.TextInterface.ITextDocument;
import AlvaTo.InterActive.Editor.TextInterface.TextDocumentData;

import java.util.EnumSet;

public class TextDocument implements ITextDocument {

	/**
	 * Starts at 0; Java code here only stores it through setITextDocumentPointer, logs it and
	 * returns it.
	 */
	private long iTextDocumentPointer;
	private long impl;

	static{
		// Catching Throwable, which includes UnsatisfiedLinkError, keeps class initialization from
		// failing. The missing library surfaces instead at the first native call, such as open
		// inside the constructor.
		try
		{			
			System.loadLibrary("SmIaECADocumentJNI");
		}
		catch(Throwable e)
		{
			SmIaECAJavaLogger.instance.error("Cannot load SmIaECADocumentJNI. Error: " + e.getMessage());
		}
	}
	
	/**
	 * ORs each type's getValue into one int. For example, types worth 1 and 4 give 5, and an empty
	 * set gives 0. Types sharing bits merge, since OR keeps no count, and a null set throws
	 * NullPointerException in the loop.
	 */
	private static int generateEnumValue(EnumSet<AreaType> types) {
		SmIaECAJavaLogger.instance.trace("TextDocument.generateEnumValue(EnumSet<AreaType> types)");
		int ret = 0;
		for (AreaType t : types) {
			ret |= t.getValue();
		}
		return ret;
	}
	
	@Override
	public native String getId();

	@Override
	public native String getRecoveryId();

	@Override
	public native void setRecoveryId(String recoveryId);

	@Override
	public Iterable<IArea> getSelection(EnumSet<AreaType> types) {
		SmIaECAJavaLogger.instance.trace("TextDocument.getSelection(EnumSet<AreaType> types)");
		// Converts the set to a mask and delegates to the private native overload of the same
		// name.
		return getSelection(generateEnumValue(types));
	}
	
	/**
	 * The native side sees only the OR-ed int, so it gets the requested types solely through their
	 * getValue bits.
	 */
	private native Iterable<IArea> getSelection(int types);
	
	@Override
	public native IJumpPointArea insertJumpPointArea();

	@Override
	public native void deleteArea(int id, boolean withContent);

	@Override
	public native IArea findAreaByAttribute(String name, String value);

	@Override
	public native IArea getArea(int id);

	@Override
	public native IArea getNextArea(AreaType type, Direction direction);

	@Override
	public Iterable<IArea> getAreas(EnumSet<AreaType> types, boolean onlyAtCursor) {
		SmIaECAJavaLogger.instance.trace("TextDocument.getAreas(EnumSet<AreaType> types, boolean onlyAtCursor)");
		// Same conversion as getSelection; onlyAtCursor is passed through unchanged.
		return getAreas(generateEnumValue(types), onlyAtCursor);
	}

	private native Iterable<IArea> getAreas(int types, boolean onlyAtCursor);
	
	@Override
	public native void save(String filename, String optionalMetaDataFilename);

	@Override
	public native TextDocumentData saveToMemory();

	@Override
	public native void loadFromMemory(TextDocumentData parkedDocumentData);

	@Override
	public native void close();
	
	/**
	 * Runs when the garbage collector reclaims the object. It reaches native close even if the
	 * caller never used close or Editor.removeDocument.
	 */
	@Override
	protected void finalize() {
		SmIaECAJavaLogger.instance.trace("TextDocument.finalize()");
		close();
	}

	public void setITextDocumentPointer(long iTextDocumentPointer){
		SmIaECAJavaLogger.instance.trace("TextDocument.setITextDocumentPointer " + iTextDocumentPointer);
		this.iTextDocumentPointer = iTextDocumentPointer;
	}
	
	public long getITextDocumentPointer(){
		SmIaECAJavaLogger.instance.trace("TextDocument.getITextDocumentPointer() " + this.iTextDocumentPointer);
		return this.iTextDocumentPointer;
	}
	
	public TextDocument(IEditControlAdapter editControlAdapter, String dataId) {
		SmIaECAJavaLogger.instance.trace("TextDocument.TextDocument(IEditControlAdapter editControlAdapter, String dataId)");
		// Any exception thrown by the native open propagates out of the constructor, so no
		// document object is returned.
		this.open(editControlAdapter, dataId);
	}
		
	/**
	 * Called only from the constructor; it receives the adapter the caller supplied.
	 */
	private native void open(IEditControlAdapter editControlAdapter, String dataId);
	private native long getIDispatchPtr();
	
	@Override
	public long getImpl() {
		SmIaECAJavaLogger.instance.trace("TextDocument.getImpl ");
		return getIDispatchPtr();
	}

	public void setImpl(long impl) {
		SmIaECAJavaLogger.instance.trace("TextDocument.setImpl " + impl);
		this.impl = impl;
	}

}
