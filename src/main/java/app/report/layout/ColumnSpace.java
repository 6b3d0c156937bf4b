package app.report.layout;

/** A group laid out as a column: its height is the limit, its y offset the top. */
public abstract class ColumnSpace extends GroupSpace {

	public ColumnSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}
}
