/*
 * Area that additionally offers a text string and a goTo action.
 */
package AlvaTo.InterActive.Editor.TextInterface;

public interface IJumpPointArea extends IArea {

	String getText();
	void goTo();

}
