package sheet;

/**
 * A shape on a sheet: its page box in points, its colours (RGB, -1 for none) and the grid cells it
 * covers, which RecordingGraphics sets when the page is placed (-1 until then).
 */
public abstract class ShapeCommand {

	public int id;
	public int startColumn;
	public int startRow;
	public int endColumn;
	public int endRow;
	public int x;
	public int y;
	public int width;
	public int height;
	public int fill;
	public int line;

	protected ShapeCommand(int id, int startColumn, int startRow, int endColumn, int endRow, int x, int y,
			int width, int height, int fill, int line) {
		this.id = id;
		this.startColumn = startColumn;
		this.startRow = startRow;
		this.endColumn = endColumn;
		this.endRow = endRow;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.fill = fill;
		this.line = line;
	}
}
