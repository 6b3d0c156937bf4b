package app.report.layout;

/** A group laid out as a row, whose bands grow leftwards up to its horizontal limit. */
public abstract class RowSpace extends GroupSpace {

	public RowSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}

	/** Width available to leftward growth. */
	public int getHorizontalLimit() {
		return getWidth();
	}
}
