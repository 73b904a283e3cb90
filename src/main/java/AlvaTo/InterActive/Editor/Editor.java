/*
 * newDocument builds a TextDocument, whose constructor opens it natively on the given adapter and
 * data id. removeDocument just calls close, and throws NullPointerException on a null document.
 */
package AlvaTo.InterActive.Editor;

import AlvaTo.InterActive.Editor.EditControlAdapter.IEditControlAdapter;
import AlvaTo.InterActive.Editor.TextInterface.ITextDocument;
import AlvaTo.InterActive.Editor.TextInterface.Internal.TextDocument;

public class Editor {
	
	public static ITextDocument newDocument(IEditControlAdapter editControlAdapter, String dataId) {
		return new TextDocument(editControlAdapter, dataId);
	}
	
	public static void removeDocument(ITextDocument document) {
		document.close();
	}
	
}
