package sheet;

/**
 * A picture anchored on a sheet from the top-left of cell (fromColumn, fromRow) to cell (toColumn,
 * toRow); the clips are the offsets in points of the picture's edges inside the from and to cells.
 * Its id is its number on the sheet (from 1), which is also the number of its picture in the
 * sheet's picture list.
 */
public class ImagePlacement {

	public final int id;
	public final int fromColumn;
	public final int fromRow;
	public final int toColumn;
	public final int toRow;
	public final int x;
	public final int y;
	public final int width;
	public final int height;
	public int clipLeft;
	public int clipRight;
	public int clipTop;
	public int clipBottom;

	public ImagePlacement(int id, int fromColumn, int fromRow, int toColumn, int toRow, int x, int y, int width,
			int height) {
		this.id = id;
		this.fromColumn = fromColumn;
		this.fromRow = fromRow;
		this.toColumn = toColumn;
		this.toRow = toRow;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void setClipLeft(int value) {
		clipLeft = value;
	}

	public void setClipRight(int value) {
		clipRight = value;
	}

	public void setClipTop(int value) {
		clipTop = value;
	}

	public void setClipBottom(int value) {
		clipBottom = value;
	}
}
