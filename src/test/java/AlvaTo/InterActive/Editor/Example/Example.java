/*
 * Runs one host session over an in-memory edit control, printing each step: it opens a document,
 * types a letter, turns the DATE placeholder into a named jump point and types over it. It then
 * finds the jump point by name, steps to it from the top, and restores a saved copy into a second
 * control before closing both documents.
 */
package AlvaTo.InterActive.Editor.Example;

import AlvaTo.InterActive.Editor.EditControlAdapter.Selection;
import AlvaTo.InterActive.Editor.Editor;
import AlvaTo.InterActive.Editor.TextInterface.AreaType;
import AlvaTo.InterActive.Editor.TextInterface.Direction;
import AlvaTo.InterActive.Editor.TextInterface.IArea;
import AlvaTo.InterActive.Editor.TextInterface.IJumpPointArea;
import AlvaTo.InterActive.Editor.TextInterface.ITextDocument;
import AlvaTo.InterActive.Editor.TextInterface.TextDocumentData;
import AlvaTo.InterActive.Editor.Utility.Utility;

import java.util.EnumSet;

/**
 * A host's use of the library: a document over an in-memory edit control with one jump point.
 */
public class Example {

	public static void main(String[] args) {
		// COM must be set up on this thread before Editor.newDocument; on a thread without it,
		// opening fails with SmIaException.
		Utility.coInitializeCOM();
		MemoryEditControl control = new MemoryEditControl();
		ITextDocument document = Editor.newDocument(control, "letter");
		System.out.println("Opened document " + document.getId());
		control.insertText("Dear Sir,\nwe meet on DATE.\nRegards\n");
		System.out.println("Typed " + control.getTextLength() + " characters");
		// The placeholder begins after "Dear Sir,\n" (10 characters) and "we meet on " (11), so
		// date is 21 and the selection is 21 to 25.
		int date = control.getText(0, control.getTextLength()).getText().indexOf("DATE");
		control.setSelection(date, date + 4);
		// The new jump point covers the current selection, which is the placeholder.
		IJumpPointArea jumpPoint = document.insertJumpPointArea();
		jumpPoint.setAttribute(IArea.AttributeName.DISPLAY_NAME, "date");
		System.out.println("Jump point " + jumpPoint.getId() + " over \"" + jumpPoint.getText() + "\"");
		// goTo selects the whole area, so the insertText below replaces the placeholder rather
		// than inserting at a caret.
		jumpPoint.goTo();
		control.insertText("Monday");
		System.out.println("Typed \"Monday\" into the jump point");
		// The cast holds because the only area with this display name is the jump point created
		// above.
		IJumpPointArea found = (IJumpPointArea) document.findAreaByAttribute(IArea.AttributeName.DISPLAY_NAME, "date");
		System.out.println("Found \"date\": \"" + found.getText() + "\"");
		control.moveCaret(0);
		// From caret 0 the next jump point forward is the one over the date, the only area in the
		// document.
		IArea next = document.getNextArea(AreaType.JUMP_POINT, Direction.FORWARD);
		next.select();
		Selection selection = control.getSelection();
		System.out.println("Stepped to jump point " + next.getId() + " at " + selection.getStartIndex() + "-" + selection.getEndIndex());
		TextDocumentData parked = document.saveToMemory();
		MemoryEditControl restoredControl = new MemoryEditControl();
		ITextDocument restored = Editor.newDocument(restoredControl, "restored letter");
		// Restores the text and the areas into the fresh control, keeping their ids and
		// attributes.
		restored.loadFromMemory(parked);
		System.out.println("Restored " + restoredControl.getTextLength() + " characters into " + restored.getId());
		for (IArea area : restored.getAreas(EnumSet.allOf(AreaType.class), false)) {
			System.out.println("Restored area " + area.getId() + " " + area.getType() + " \"" + area.getAttribute(IArea.AttributeName.DISPLAY_NAME) + "\"");
		}
		// Each document is removed from the Editor once it is no longer used; after that, calls on
		// it throw SmIaException.
		Editor.removeDocument(document);
		Editor.removeDocument(restored);
		System.out.println("Closed both documents");
	}
}
