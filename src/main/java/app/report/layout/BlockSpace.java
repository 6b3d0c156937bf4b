package app.report.layout;

/** A block that places its child containers at its x offset, with no band logic of its own. */
public class BlockSpace extends LayoutNode {

	public BlockSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}
}
