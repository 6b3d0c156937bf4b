/*
 * Marks an ellipse shape, adding no state: every argument passes unchanged to ShapeCommand.
 */
package sheet;

/** An ellipse shape filling its box. */
public class CircleCommand extends ShapeCommand {

	public CircleCommand(int id, int startColumn, int startRow, int endColumn, int endRow, int x, int y, int width,
			int height, int fill, int line) {
		super(id, startColumn, startRow, endColumn, endRow, x, y, width, height, fill, line);
	}
}
