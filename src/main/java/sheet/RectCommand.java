package sheet;

/** A rectangle shape; with frame set its outline is drawn lineSize points wide in the line colour. */
public class RectCommand extends ShapeCommand {

	public int vRadius;
	public int hRadius;
	public boolean frame;
	public int lineSize;

	public RectCommand(int id, int startColumn, int startRow, int endColumn, int endRow, int x, int y, int width,
			int height, int fill, int vRadius, int hRadius, int line, boolean frame, int lineSize) {
		super(id, startColumn, startRow, endColumn, endRow, x, y, width, height, fill, line);
		this.vRadius = vRadius;
		this.hRadius = hRadius;
		this.frame = frame;
		this.lineSize = lineSize;
	}
}
