/*
 * Adds only the IBitmapArea type to Area; all behaviour comes from Area's native methods and the
 * pointer passed to super.
 */
package AlvaTo.InterActive.Editor.TextInterface.Internal;

import AlvaTo.InterActive.Editor.TextInterface.IBitmapArea;

public class BitmapArea extends Area implements IBitmapArea {

	public BitmapArea(long areaPointer) {
		super(areaPointer);
		SmIaECAJavaLogger.instance.trace("BitmapArea.BitmapArea(long iAreaPointer)");
	}
	
}
