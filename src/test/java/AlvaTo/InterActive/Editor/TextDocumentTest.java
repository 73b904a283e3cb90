/*
 * Tests ITextDocument on a MemoryEditControl. Before each test, a document named "doc" is opened
 * on a fresh control holding "one two three", where "one" is 0 to 3, "two" is 4 to 7 and "three"
 * is 8 to 13, and it is removed after the test. Areas are made by selecting a range and inserting
 * a jump point; the tests show ids are given from 1 in insertion order.
 */
package AlvaTo.InterActive.Editor;

import static AlvaTo.InterActive.Editor.TextInterface.IArea.AttributeName.DISPLAY_NAME;
import static org.junit.Assert.*;

import AlvaTo.InterActive.Editor.EditControlAdapter.Selection;
import AlvaTo.InterActive.Editor.Example.MemoryEditControl;
import AlvaTo.InterActive.Editor.TextInterface.*;
import AlvaTo.InterActive.Editor.TextInterface.Internal.JumpPointArea;
import AlvaTo.InterActive.Editor.Utility.Utility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class TextDocumentTest {
	private static final EnumSet<AreaType> ALL = EnumSet.allOf(AreaType.class);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * JUnit makes a new instance for each test, so every test gets its own control.
	 */
	private final MemoryEditControl control = new MemoryEditControl();
	private ITextDocument document;

	@Before
	public void open() {
		// Tests run on the JUnit thread, which needs COM before any document can be opened.
		Utility.coInitializeCOM();
		document = Editor.newDocument(control, "doc");
		control.insertText("one two three");
	}

	@After
	public void close() {
		Editor.removeDocument(document);
	}

	private IJumpPointArea jumpPoint(int start, int end) {
		control.setSelection(start, end);
		return document.insertJumpPointArea();
	}

	private static String text(MemoryEditControl control) {
		return control.getText(0, control.getTextLength()).getText();
	}

	/**
	 * Keeps iteration order, so the assertions also check the order in which areas are returned.
	 */
	private static List<Integer> ids(Iterable<IArea> areas) {
		List<Integer> ids = new ArrayList<>();
		areas.forEach(area -> ids.add(area.getId()));
		return ids;
	}

	private void assertSelection(int start, int end) {
		Selection selection = control.getSelection();
		// Both ends are compared as one string, so a failure shows the whole selection.
		assertEquals(start + "-" + end, selection.getStartIndex() + "-" + selection.getEndIndex());
	}

	@Test
	public void opensOnTheControl() {
		assertEquals("doc", document.getId());
		assertNotEquals(0, document.getImpl());
	}

	@Test
	public void keepsRecoveryId() {
		document.setRecoveryId("r1");
		assertEquals("r1", document.getRecoveryId());
	}

	@Test
	public void insertsJumpPointOverSelection() {
		IJumpPointArea area = jumpPoint(4, 7);
		assertEquals("two", area.getText());
		assertEquals(AreaType.JUMP_POINT, area.getType());
		assertTrue(area instanceof JumpPointArea);
	}

	@Test
	public void movesToArea() {
		IJumpPointArea area = jumpPoint(4, 7);
		control.moveCaret(0);
		// goTo and select both select the whole area, 4 to 7; setCursorToStart and setCursorToEnd
		// leave an empty selection at 4 and at 7.
		area.goTo();
		assertSelection(4, 7);
		control.moveCaret(0);
		area.select();
		assertSelection(4, 7);
		area.setCursorToStart();
		assertSelection(4, 4);
		area.setCursorToEnd();
		assertSelection(7, 7);
	}

	@Test
	public void keepsAttributes() {
		IArea area = jumpPoint(4, 7);
		assertNull(area.getAttribute("b"));
		area.setAttribute("b", "1");
		area.setAttribute(DISPLAY_NAME, "two");
		area.setAttribute("b", "2");
		assertEquals("2", area.getAttribute("b"));
		assertEquals("two", area.getAttribute(DISPLAY_NAME));
		// Names are listed in the order they were first set; setting "b" again does not move it to
		// the end.
		assertEquals(List.of("b", DISPLAY_NAME), area.getAttributeNames());
		assertFalse(area.isFromSpeech());
		area.setFromSpeech(true);
		assertTrue(area.isFromSpeech());
	}

	@Test
	public void looksAreasUp() {
		jumpPoint(8, 13).setFromSpeech(true);
		jumpPoint(0, 3).setAttribute(DISPLAY_NAME, "one");
		// Area 1 is at 8 to 13 and area 2 is at 0 to 3, so the listing follows text position, not
		// id.
		assertEquals(List.of(2, 1), ids(document.getAreas(ALL, false)));
		assertEquals(2, document.getArea(2).getId());
		// An unknown id gives null here, whereas deleteArea with an unknown id throws.
		assertNull(document.getArea(3));
		assertEquals(2, document.findAreaByAttribute(DISPLAY_NAME, "one").getId());
		// The from-speech flag can be looked up as the FROM_SPEECH attribute with the value
		// "true".
		assertEquals(1, document.findAreaByAttribute(IArea.AttributeName.FROM_SPEECH, "true").getId());
		control.moveCaret(13);
		// With true, only area 1 is returned, which ends at the caret at 13, so a caret at an
		// area's end counts.
		assertEquals(List.of(1), ids(document.getAreas(ALL, true)));
		control.setSelection(2, 9);
		// The selection 2 to 9 only partly overlaps each area, and both are returned; 4 to 7
		// touches neither area, so nothing is returned.
		assertEquals(List.of(2, 1), ids(document.getSelection(ALL)));
		control.setSelection(4, 7);
		assertEquals(List.of(), ids(document.getSelection(ALL)));
	}

	@Test
	public void stepsThroughAreas() {
		jumpPoint(0, 3);
		jumpPoint(8, 13);
		// The caret at 5 lies between the areas, so forward gives area 2 (8 to 13) and backward
		// gives area 1 (0 to 3).
		control.moveCaret(5);
		assertEquals(2, document.getNextArea(AreaType.JUMP_POINT, Direction.FORWARD).getId());
		assertEquals(1, document.getNextArea(AreaType.JUMP_POINT, Direction.BACKWARD).getId());
		control.moveCaret(8);
		// At 8 the caret is already at the start of area 2, which is not counted as the next area,
		// and no area lies beyond it.
		assertNull(document.getNextArea(AreaType.JUMP_POINT, Direction.FORWARD));
	}

	@Test
	public void deletesAreas() {
		jumpPoint(0, 3);
		jumpPoint(4, 7);
		IJumpPointArea three = jumpPoint(8, 13);
		// With false, only the area goes and the text stays; with true, "two" is also cut, which
		// leaves two spaces.
		document.deleteArea(1, false);
		assertEquals("one two three", text(control));
		assertNull(document.getArea(1));
		document.deleteArea(2, true);
		assertEquals("one  three", text(control));
		// Area 3 has moved left by 3, to 5 to 10, and still holds "three".
		assertEquals("three", three.getText());
	}

	@Test
	public void areasFollowEdits() {
		IJumpPointArea area = jumpPoint(4, 7);
		control.moveCaret(0);
		// The three characters typed before the area move it to 7 to 10; the caret at 9 then lies
		// inside it after "tw", so the X becomes part of it.
		control.insertText(">> ");
		assertEquals("two", area.getText());
		control.moveCaret(9);
		control.insertText("X");
		assertEquals("twXo", area.getText());
	}

	@Test
	public void editAcrossAnEdgeCutsTheArea() {
		IJumpPointArea area = jumpPoint(4, 7);
		// The removed range 2 to 5 crosses the area's start at 4, so the area keeps only the
		// remaining "wo".
		control.replaceText("", 2, 5);
		assertEquals("wo", area.getText());
	}

	@Test
	public void savesToFiles() throws Exception {
		jumpPoint(4, 7).setAttribute("b", "1");
		File text = new File(folder.getRoot(), "text"), metaData = new File(folder.getRoot(), "meta");
		document.save(text.getPath(), metaData.getPath());
		assertEquals("one two three", Files.readString(text.toPath()));
		// The metadata file holds the same bytes as the metadata of saveToMemory.
		assertArrayEquals(document.saveToMemory().getMetaData().getData(), Files.readAllBytes(metaData.toPath()));
	}

	@Test
	public void parksAndRestores() {
		jumpPoint(4, 7).setAttribute(DISPLAY_NAME, "two");
		MemoryEditControl fresh = new MemoryEditControl();
		ITextDocument restored = Editor.newDocument(fresh, "restored");
		restored.loadFromMemory(document.saveToMemory());
		assertEquals("one two three", text(fresh));
		IJumpPointArea area = (IJumpPointArea) restored.findAreaByAttribute(DISPLAY_NAME, "two");
		// The restored area keeps id 1, and the next insert gets id 2, so id numbering carries
		// over as well.
		assertEquals(1, area.getId());
		assertEquals("two", area.getText());
		assertEquals(2, restored.insertJumpPointArea().getId());
		Editor.removeDocument(restored);
	}

	@Test
	public void closes() {
		IArea area = jumpPoint(4, 7);
		Editor.removeDocument(document);
		// After removal, both the document and its areas throw SmIaException; close on the removed
		// document is expected not to throw.
		assertThrows(SmIaException.class, document::getId);
		assertThrows(SmIaException.class, area::getId);
		document.close();
	}

	@Test
	public void typeMaskSelectsAreas() {
		jumpPoint(4, 7);
		// An empty set matches nothing, and a set matches the jump point only if it includes
		// JUMP_POINT.
		assertEquals(List.of(), ids(document.getAreas(EnumSet.noneOf(AreaType.class), false)));
		assertEquals(List.of(1), ids(document.getAreas(EnumSet.of(AreaType.TEXT, AreaType.JUMP_POINT), false)));
		assertEquals(List.of(), ids(document.getAreas(EnumSet.of(AreaType.TEXT, AreaType.BITMAP), false)));
	}

	@Test
	public void unknownOrDeletedAreasThrow() {
		IArea area = jumpPoint(4, 7);
		assertThrows(SmIaException.class, () -> document.deleteArea(9, false));
		document.deleteArea(1, false);
		// A handle to a deleted area throws when it is used.
		assertThrows(SmIaException.class, area::select);
	}

	@Test
	public void openNeedsComOnTheThread() {
		FutureTask<ITextDocument> open = new FutureTask<>(() -> Editor.newDocument(new MemoryEditControl(), "x"));
		new Thread(open).start();
		// The new thread never sets up COM, so newDocument throws SmIaException, which FutureTask
		// wraps in an ExecutionException.
		assertTrue(assertThrows(ExecutionException.class, open::get).getCause() instanceof SmIaException);
	}
}
