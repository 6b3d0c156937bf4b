/*
 * Records drawing calls into a CommandList laid out like a sheet. Column edges given up front
 * become column widths, and each page's item edges become rows. Texts fill cells or merges, while
 * shapes keep cell ranges instead of cells. Rows of a later page continue after
 * getLastSegmentIndex once setPageOffset is called, and the edge list is capped at 16384 columns.
 */
package chart.recording;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import sheet.CommandList;
import sheet.GraphicsUtil;
import sheet.RectCommand;
import sheet.RenderContext;

/** The grid rules of the sheet recorder: column edges, rows per page, merges and the column cap. */
class RecordingGraphicsTest {

	static final BufferedImage CANVAS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

	static RecordingGraphics recorder(RenderContext context, Integer... edges) {
		context.addSheet("s");
		// The edges go into a mutable ArrayList because the constructor can shrink the list it is
		// given, as the 16384 cap shows.
		return new RecordingGraphics(context, CANVAS, 200, 100, new ArrayList<Integer>(Arrays.asList(edges)));
	}

	@Test
	void columnEdgesAreSharedAndRowsFollowEachPage() {
		RenderContext context = new RenderContext();
		RecordingGraphics g = recorder(context, 0, 50, 120);
		CommandList sheet = context.getCommandList();
		assertEquals(Arrays.asList(GraphicsUtil.toColumnWidth(50), GraphicsUtil.toColumnWidth(70)),
				new ArrayList<Integer>(sheet.columnWidths.values()));
		g.setItemType("STRING");
		g.drawText(50, 10, 70, 20, "a");
		g.drawPage();
		// rows 0-10, 10-30, 30-100: the text stands in column 1, row 1; page ends at row 2
		assertEquals("a", text(context, sheet.cells.get(1).get(1)));
		assertEquals(Integer.valueOf(20), sheet.rowHeights.get(1));
		assertTrue(sheet.pageEnds.contains(2));
		int next = g.getLastSegmentIndex();
		assertEquals(3, next);
		// On the next page, b at y 40 with height 5 cuts rows 3 (0-40), 4 (40-45) and 5 (45-100),
		// so b lands in row 4 and the page ends at row 5.
		g.setPageOffset(next);
		g.drawText(0, 40, 50, 5, "b");
		g.drawPage();
		assertEquals("b", text(context, sheet.cells.get(next + 1).get(0)));
		assertTrue(sheet.pageEnds.contains(next + 2));
	}

	@Test
	void aTextOverSeveralCellsIsMergedAndAShapeTakesItsCells() {
		RenderContext context = new RenderContext();
		RecordingGraphics g = recorder(context, 0, 50, 120);
		CommandList sheet = context.getCommandList();
		g.setItemType("STRING");
		g.drawText(0, 0, 120, 30, "wide");
		g.drawText(0, 30, 50, 10, "under");
		g.setItemType("Rect");
		g.fillRectangle(50, 30, 70, 10, null, 0, 0, java.awt.Color.red, true, 1);
		g.drawPage();
		assertEquals(1, sheet.merges.size());
		// The text "wide" covers both columns of row 0 and becomes one merge; the cell it covers
		// in column 1 keeps no text id and no value.
		assertArrayEquals(new int[] { 0, 0, 1, 0 }, sheet.merges.get(0));
		assertEquals(-1, sheet.cells.get(0).get(1).textId);
		assertNull(sheet.cells.get(0).get(1).value);
		RectCommand rect = (RectCommand) sheet.shapes.get(0);
		assertArrayEquals(new int[] { 1, 1, 1, 1 }, new int[] { rect.startColumn, rect.startRow, rect.endColumn, rect.endRow });
		// The rectangle records cell 1,1 as its range and leaves no cell there.
		assertNull(sheet.cells.get(1).get(1));
	}

	@Test
	void columnEdgesStopAt16384() {
		ArrayList<Integer> edges = new ArrayList<Integer>();
		for (int i = 0; i < 20000; i++) {
			edges.add(i * 10);
		}
		RenderContext context = new RenderContext();
		context.addSheet("s");
		RecordingGraphics g = new RecordingGraphics(context, CANVAS, 300000, 100, edges);
		assertEquals(16384, edges.size());
		g.setItemType("STRING");
		g.drawText(10, 0, 10, 10, "in");
		// At 10 per edge, x 170000 would need column 17000, past the cap, so that text is not
		// recorded.
		g.drawText(170000, 0, 10, 10, "out");
		g.drawPage();
		assertEquals(16384, edges.size());
		assertEquals(1, context.getCommandList().cells.get(0).size());
		assertEquals("in", text(context, context.getCommandList().cells.get(0).get(1)));
	}

	static String text(RenderContext context, CommandList.Cell cell) {
		// Cells are indexed by row, then column; the value counts only when adding it again yields
		// the cell's own text id.
		return cell.textId >= 0 && cell.textId == context.addText(cell.value) ? cell.value : null;
	}
}
