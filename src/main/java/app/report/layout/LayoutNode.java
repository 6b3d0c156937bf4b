package app.report.layout;

import java.util.Vector;

import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.ReportItem;

import render.RenderContext;

/**
 * A node of the band layout: its id, screen, design bounds (x and y relative to the parent), band
 * slot, parent and child nodes, and the continuation flags the layout sets while paging.
 */
public abstract class LayoutNode implements Cloneable {

	private final String id;
	private final String screen;
	private final int x;
	private final int y;
	private int width;
	private int height;
	private final int slot;

	private LayoutNode parent;
	private Vector children = new Vector();

	/** The band continues on the next page. */
	protected boolean overflowed = false;
	/** Values must be read again from the data. */
	protected boolean refreshValues = false;
	/** Set by checkSplittable. */
	protected boolean splittable = true;
	/** The viewer the report runs in; must be set before a band is drawn. */
	protected UbiViewer reportInfo;

	public LayoutNode(String id, String screen, int x, int y, int width, int height, int slot) {
		this.id = id;
		this.screen = screen;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.slot = slot;
	}

	public String getId() {
		return id;
	}

	public String getScreen() {
		return screen;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Own x, relative to the parent. */
	public int getBaseOffset() {
		return x;
	}

	/** Own y, relative to the parent. */
	public int getTopOffset() {
		return y;
	}

	/** Absolute x: own x plus the parents' x. */
	public int getXOffset() {
		return x + (parent == null ? 0 : parent.getXOffset());
	}

	/** Absolute y: own y plus the parents' y. */
	public int getYOffset() {
		return y + (parent == null ? 0 : parent.getYOffset());
	}

	/** Index of the band this node lives in. */
	public int getSlot() {
		return slot;
	}

	public LayoutNode getParent() {
		return parent;
	}

	public void setParent(LayoutNode parent) {
		this.parent = parent;
	}

	/** Adds a child node and makes this its parent. */
	public void add(LayoutNode child) {
		child.setParent(this);
		children.add(child);
	}

	public Vector getChildren() {
		return children;
	}

	public UbiViewer getReportInfo() {
		return reportInfo;
	}

	public void setReportInfo(UbiViewer reportInfo) {
		this.reportInfo = reportInfo;
	}

	public boolean isOverflowed() {
		return overflowed;
	}

	public boolean isSplittable() {
		return splittable;
	}

	/** True for a bound column name, whose data value is written into the item. */
	public boolean isNumberName(String column) {
		return column != null && column.length() > 0;
	}

	/** Adds a report item; only containers hold items. */
	public void addItem(ReportItem item) {
		throw new UnsupportedOperationException(getClass().getName() + " holds no items");
	}

	/** Loads the meta values of the items in the child nodes. */
	public void loadMetaValues(RenderContext context) {
		for (int i = 0; i < children.size(); i++) {
			((LayoutNode) children.get(i)).loadMetaValues(context);
		}
	}

	/** The first item with this id in the child nodes, or null. */
	public ReportItem getItemById(String id) {
		for (int i = 0; i < children.size(); i++) {
			ReportItem item = ((LayoutNode) children.get(i)).getItemById(id);
			if (item != null) {
				return item;
			}
		}
		return null;
	}

	/** Appends the horizontal bounds of the child nodes' items. */
	public int[] collectBounds(RenderContext context, int offsetX, int offsetY, int[] bounds) {
		int[] rets = bounds;
		for (int i = 0; i < children.size(); i++) {
			rets = ((LayoutNode) children.get(i)).collectBounds(context, offsetX, offsetY, rets);
		}
		return rets;
	}

	/** Splittable when every child node is. */
	public void checkSplittable() {
		splittable = true;
		for (int i = 0; i < children.size(); i++) {
			LayoutNode child = (LayoutNode) children.get(i);
			child.checkSplittable();
			if (!child.splittable) {
				splittable = false;
			}
		}
	}

	/** A copy of the same class; child nodes are copied and re-parented to it. */
	@Override
	public Object clone() {
		LayoutNode obj;
		try {
			obj = (LayoutNode) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		obj.children = new Vector();
		for (int i = 0; i < children.size(); i++) {
			obj.add((LayoutNode) ((LayoutNode) children.get(i)).clone());
		}
		return obj;
	}

	/** Same class, id, screen, bounds and slot. */
	public boolean equals(LayoutNode conn) {
		return conn != null && conn.getClass() == getClass() && eq(id, conn.id) && eq(screen, conn.screen)
				&& x == conn.x && y == conn.y && width == conn.width && height == conn.height && slot == conn.slot;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
