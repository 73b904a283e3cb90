/*
 * Acts as the host edit control: a StringBuilder holds the text, and a start and end index hold
 * the selection. Every edit goes through change, which replaces a range, clamps the selection to
 * the new length and then tells each listener the start, old length and new length of the range.
 * Cut sections are stored under integer clipboard ids so they can be pasted elsewhere. Saved and
 * loaded data is the text alone, as UTF-8.
 */
package AlvaTo.InterActive.Editor.Example;

import AlvaTo.InterActive.Editor.EditControlAdapter.FormatStrings;
import AlvaTo.InterActive.Editor.EditControlAdapter.HighlightingStyle;
import AlvaTo.InterActive.Editor.EditControlAdapter.IEditControlAdapter;
import AlvaTo.InterActive.Editor.EditControlAdapter.IUpdateNotificationBased;
import AlvaTo.InterActive.Editor.EditControlAdapter.Selection;
import AlvaTo.InterActive.Editor.EditControlAdapter.TextChangedEvent;
import AlvaTo.InterActive.Editor.EditControlAdapter.TextChangedListener;
import AlvaTo.InterActive.Editor.EditControlAdapter.UnformattedText;
import AlvaTo.InterActive.Editor.TextInterface.FormattedText;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A host edit control over a plain in-memory text with a selection (an empty one is the caret).
 * Indices are character indices, end exclusive. Every change of the text reports one
 * TextChangedEvent to the listeners after the change.
 */
public class MemoryEditControl implements IEditControlAdapter, IUpdateNotificationBased {

	private final StringBuilder text = new StringBuilder();
	private final List<TextChangedListener> listeners = new ArrayList<>();
	/**
	 * Text cut by cutDocumentSection, keyed by the clipboard id that was returned; an entry stays
	 * until it is released.
	 */
	private final Map<Integer, String> sections = new HashMap<>();
	private int nextSectionId = 1;
	private int selectionStart;
	private int selectionEnd;

	/**
	 * The selection is clamped but not shifted, so an edit that shrinks the text cannot leave it
	 * past the end. For example, clearing "one two three" with the selection at 13 gives an event
	 * (0, 13, 0) and a selection of 0 to 0.
	 */
	private void change(int start, int originalLength, String newText) {
		text.replace(start, start + originalLength, newText);
		selectionStart = Math.min(selectionStart, text.length());
		selectionEnd = Math.min(selectionEnd, text.length());
		TextChangedEvent event = new TextChangedEvent(this, start, originalLength, newText.length());
		// Listeners are called on a copy, so one may add or remove listeners while the event is
		// being delivered.
		for (TextChangedListener listener : new ArrayList<>(listeners)) {
			listener.textChanged(event);
		}
	}

	private static String read(String filename) {
		try {
			return Files.readString(Path.of(filename));
		} catch (IOException e) {
			// Checked I/O failures become unchecked, because the adapter methods declare no
			// exceptions.
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public Object getCapability(String capability) {
		// This control offers no capabilities.
		return null;
	}

	@Override
	public int getTextLength() {
		return text.length();
	}

	@Override
	public void insertText(String newText) {
		int start = selectionStart;
		change(start, selectionEnd - start, newText);
		selectionStart = selectionEnd = start + newText.length();
	}

	@Override
	public boolean moveCaret(int position) {
		// An empty selection is the caret; an index outside 0 to the text length returns false and
		// leaves the selection unchanged.
		return setSelection(position, position);
	}

	@Override
	public FormatStrings getFormatStrings() {
		return new FormatStrings(" ", "\t", "\n", "\n\n");
	}

	@Override
	public void insertDocumentSection(String filename) {
		// A section read from a file is placed at the selection, just as typed text would be.
		insertText(read(filename));
	}

	@Override
	public void insertDocumentSection(FormattedText documentSection) {
		insertText(new String(documentSection.getData(), StandardCharsets.UTF_8));
	}

	@Override
	public FormattedText saveToMemory() {
		return new FormattedText(text.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void loadFromMemory(FormattedText formattedText) {
		// Replaces the whole text as one change, so listeners see a single event covering the old
		// length and the new length.
		change(0, text.length(), new String(formattedText.getData(), StandardCharsets.UTF_8));
	}

	@Override
	public void load(String filename) {
		change(0, text.length(), read(filename));
	}

	@Override
	public void save(String filename) {
		try {
			Files.writeString(Path.of(filename), text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void addTextChangedListener(TextChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTextChangedListener(TextChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void insertText(String newText, int firstPara) {
		change(firstPara, 0, newText);
	}

	@Override
	public void replaceText(String newText, int firstIndex, int lastIndex) {
		change(firstIndex, lastIndex - firstIndex, newText);
	}

	@Override
	public UnformattedText getText(int firstOtIndex, int lastOtIndex) {
		// Plain text carries no formatting, so the returned array is empty.
		return new UnformattedText(text.substring(firstOtIndex, lastOtIndex), new int[0]);
	}

	@Override
	public Selection getSelection() {
		return new Selection(selectionStart, selectionEnd);
	}

	@Override
	public boolean setSelection(int startIndex, int endIndex) {
		// Negative, reversed, or past-the-end ranges are rejected; a range ending exactly at the
		// length is allowed.
		if (startIndex < 0 || endIndex < startIndex || endIndex > text.length()) {
			return false;
		}
		selectionStart = startIndex;
		selectionEnd = endIndex;
		return true;
	}

	/**
	 * A plain text has no styles, so there is nothing to highlight.
	 */
	@Override
	public void highlight(EnumSet<HighlightingStyle> flags, int startIndex, int endIndex) {
	}

	@Override
	public int cutDocumentSection(int startIndex, int endIndex) {
		// The text is stored before it is removed from the document, and the id is returned and
		// then advanced, so ids count up from 1.
		sections.put(nextSectionId, text.substring(startIndex, endIndex));
		change(startIndex, endIndex - startIndex, "");
		return nextSectionId++;
	}

	@Override
	public void pasteDocumentSection(int clipboardId, int position, int flags) {
		// The stored text stays under its id after pasting, so it can be pasted again; the flags
		// are not used here.
		change(position, 0, sections.get(clipboardId));
	}

	@Override
	public void releaseDocumentSection(int clipboardId) {
		sections.remove(clipboardId);
	}
}
