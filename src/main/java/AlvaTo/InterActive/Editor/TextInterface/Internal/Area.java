/*
 * Java proxy for a native area. The pointer given to the constructor is kept in a field, and every
 * IArea method as well as finalize is native, so all area behaviour runs in the loaded library.
 * BitmapArea and JumpPointArea extend it and pass their pointer to this constructor.
 */
package AlvaTo.InterActive.Editor.TextInterface.Internal;

import AlvaTo.InterActive.Editor.TextInterface.AreaType;
import AlvaTo.InterActive.Editor.TextInterface.IArea;

public class Area implements IArea {
	
	/**
	 * Only the constructor assigns it, and Java reads it only through getIAreaPointer. Native
	 * instance methods receive this object, so they can reach the field.
	 */
	private long iAreaPointer;
	@Override
	public native boolean isFromSpeech();
	@Override
	public native void setFromSpeech(boolean fromSpeech);

	@Override
	public native String getAttribute(String name);

	@Override
	public native void setAttribute(String name, String value);

	@Override
	public native Iterable<String> getAttributeNames();

	@Override
	public native int getId();

	@Override
	public native AreaType getType();

	@Override
	public native void select();

	@Override
	public native void setCursorToStart();

	@Override
	public native void setCursorToEnd();
	
	/**
	 * Runs when the garbage collector reclaims the proxy, so the native side learns of collection.
	 * Java code here never calls it directly.
	 */
	@Override
	protected native void finalize();
				
	public Area(long iAreaPointer) {
		SmIaECAJavaLogger.instance.trace("Area.Area(long iAreaPointer): " + iAreaPointer);
		this.iAreaPointer = iAreaPointer;
	}
	
	public long getIAreaPointer(){
		SmIaECAJavaLogger.instance.trace("Area.getIAreaPointer(): " + this.iAreaPointer);
		return this.iAreaPointer;
	}
	
}
