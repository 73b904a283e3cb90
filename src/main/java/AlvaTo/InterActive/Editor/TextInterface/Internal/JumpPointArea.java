/*
 * Implements IJumpPointArea by adding the native getText and goTo. Like the inherited methods,
 * these have no Java body, and construction stores the pointer through Area and logs it.
 */
package AlvaTo.InterActive.Editor.TextInterface.Internal;

import AlvaTo.InterActive.Editor.TextInterface.IJumpPointArea;

public class JumpPointArea extends Area implements IJumpPointArea{
	
	@Override
	public native String getText();
	
	@Override
	public native void goTo();
	
	public JumpPointArea(long areaPointer) {
		super(areaPointer);
		SmIaECAJavaLogger.instance.trace("JumpPointArea.JumpPointArea: " + areaPointer);
	}

}
