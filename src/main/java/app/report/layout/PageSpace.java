package app.report.layout;

/** The band area of a page: its height is the limit bands grow to, its y offset their top. */
public abstract class PageSpace extends ExpandSpace {

	public PageSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}
}
