package app.report.layout;

/**
 * A group's band area. Its concrete kinds are SectionSpace, ColumnSpace and RowSpace. The room
 * kept for the group footer is taken off the limit of its bands.
 */
public abstract class GroupSpace extends ExpandSpace {

	/** Height kept free for the group footer. */
	public int footerReserve = 0;

	public GroupSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}
}
