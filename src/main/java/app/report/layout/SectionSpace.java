package app.report.layout;

/** A group section: bands grow down to its bottom limit, measured from its top marker. */
public abstract class SectionSpace extends GroupSpace {

	private int topMarker;
	private int bottomLimit;

	public SectionSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
		this.topMarker = y;
		this.bottomLimit = height;
	}

	/** Lowest y the band may reach. */
	public int getBottomLimit() {
		return bottomLimit;
	}

	public void setBottomLimit(int bottomLimit) {
		this.bottomLimit = bottomLimit;
	}

	/** Top of the space. */
	public int getTopMarker() {
		return topMarker;
	}

	public void setTopMarker(int topMarker) {
		this.topMarker = topMarker;
	}
}
