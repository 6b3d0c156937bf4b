package sheet;

import java.awt.Image;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * One sheet of the workbook model: column widths, row heights and the last rows of pages, cells
 * (a shared-text id or a value, and a style), merged ranges, anchored pictures and shapes.
 */
public class CommandList {

	/** A cell: its shared-text id (-1 for none), else its value (null for an empty cell), and its style. */
	public static class Cell {
		public final int textId;
		public final String value;
		public final int styleIndex;

		Cell(int textId, String value, int styleIndex) {
			this.textId = textId;
			this.value = value;
			this.styleIndex = styleIndex;
		}
	}

	public final String name;
	/** Column widths in GraphicsUtil.toColumnWidth units and row heights in points, by index. */
	public final TreeMap<Integer, Integer> columnWidths = new TreeMap<Integer, Integer>();
	public final TreeMap<Integer, Integer> rowHeights = new TreeMap<Integer, Integer>();
	/** The rows that end a page. */
	public final TreeSet<Integer> pageEnds = new TreeSet<Integer>();
	/** Cells by row, then column. */
	public final TreeMap<Integer, TreeMap<Integer, Cell>> cells = new TreeMap<Integer, TreeMap<Integer, Cell>>();
	/** Merged ranges as {firstColumn, firstRow, lastColumn, lastRow}. */
	public final ArrayList<int[]> merges = new ArrayList<int[]>();
	public final ArrayList<ImagePlacement> images = new ArrayList<ImagePlacement>();
	/** The pictures registered for this sheet, in order; placement id n shows picture n - 1. */
	public final ArrayList<Image> pictures = new ArrayList<Image>();
	public final ArrayList<ShapeCommand> shapes = new ArrayList<ShapeCommand>();

	public CommandList(String name) {
		this.name = name;
	}

	public int getShapeCount() {
		return shapes.size();
	}

	public void addRect(RectCommand command) {
		shapes.add(command);
	}

	public void addCircle(CircleCommand command) {
		shapes.add(command);
	}

	public void setColumnWidth(int column, int width) {
		columnWidths.put(column, width);
	}

	public void setRowHeight(int row, int height) {
		rowHeights.put(row, height);
	}

	/** Sets the height of a page's last row; with pageEnd it is marked as the end of a page. */
	public void setLastRowHeight(int row, int height, boolean pageEnd) {
		rowHeights.put(row, height);
		if (pageEnd) {
			pageEnds.add(row);
		}
	}

	public int getImageCount() {
		return images.size();
	}

	/** Adds a picture placement; the cell it is filed under is its item's start cell. */
	public void addImage(int column, int row, ImagePlacement placement) {
		images.add(placement);
	}

	public void setCell(int column, int row, int textId, String value, int styleIndex) {
		TreeMap<Integer, Cell> line = cells.get(row);
		if (line == null) {
			line = new TreeMap<Integer, Cell>();
			cells.put(row, line);
		}
		line.put(column, new Cell(textId, value, styleIndex));
	}

	public void mergeCells(int firstColumn, int firstRow, int lastColumn, int lastRow) {
		merges.add(new int[] { firstColumn, firstRow, lastColumn, lastRow });
	}
}
