/*
 * Marker type: adds nothing to IArea, so only the type distinguishes BitmapArea.
 */
package AlvaTo.InterActive.Editor.TextInterface;

public interface IBitmapArea extends IArea {

}
