package app.report.layout;

import render.RenderContext;

/** The root node of a report layout; it answers value lookups of containers outside any space. */
public abstract class ReportParent extends LayoutNode {

	public ReportParent(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}

	/** Value of a column or argument at report level. */
	public abstract String getValue(RenderContext context, String name);
}
