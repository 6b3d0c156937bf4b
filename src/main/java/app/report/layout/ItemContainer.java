/*
 * Lays out report items inside one band and draws them onto a Graphics2D, growing autosize items
 * and clipping them at the space's limit. Detail, header and footer items live in three lists, and
 * autofit rules can delete whole rows or columns of detail items before layout. The geometry
 * helpers find items below, beside or aligned with an item and shift them, and they share the
 * visited list within one move. drawPage snapshots the container through clone, evaluates values
 * through the ExpandSpace passed in, and on overflow stores item state in that space so the next
 * call resumes from it. It then restores every item from the snapshot, and drawContent does the
 * same for bands that grow leftwards.
 */
package app.report.layout;

import com.quadebex.viewer.report.repository.item.CellItem;
import com.quadebex.viewer.report.repository.item.ReportItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import expression.ExpressionParser;
import expression.ValueFormatter;
import formula.FormulaEngine;
import html.HtmlLayouter;
import logging.AppLogger;
import render.BandInfo;
import render.RenderContext;
import render.ValueRef;
import rules.AutofitRule;

/**
 * Extends LayoutNode; overflowed, refreshValues, reportInfo and splittable, used below but not
 * declared here, are inherited.
 */
public class ItemContainer extends LayoutNode {

	// page tracking
	private int pageIndex = 0;
	/**
	 * Set by drawPage to true on the first call seen for a page number; canFitHeight answers true
	 * without measuring when it is false.
	 */
	private boolean pageChanged = false;

	/**
	 * The adding flag of the previous drawPage call; a change resets pageIndex, so the next call
	 * counts as a new page.
	 */
	private boolean adding = false;

	// shrink row by row when the band overflows
	private boolean shrinkByRow = false;

	private boolean textStyled = false;

	protected String text = "";

	// extra items
	protected Vector extraItems = new Vector();

	// container item list
	private Vector items = new Vector();

	private boolean cloned = false;
	private boolean contained = false;
	private boolean printing = false;
	private boolean printingChained = false;

	/**
	 * Horizontal offset recomputed by drawPage and drawContent and passed to every drawAtPrint
	 * call made in them.
	 */
	private int offset;

	/**
	 * Added to topOffsetY for every item drawn by drawPage and when merge cells are positioned.
	 */
	private int headerOffset;

	private boolean caseInsensitive = false;

	// current space node
	private ExpandSpace expandSpace;

	// items already moved during a shift
	private Vector visited = new Vector();

	// type names
	protected final String[] numberNames = new String[] { "number" };
	protected final String[] dateNames = new String[] { "date" };

	private int adjustFontSize = 0;

	private int autofitValue = 0;

	private final int AUTOFIT_FONT_SIZE = 3;

	public boolean autofont = false;

	// autofit rules
	private Vector bindings = new Vector();

	/**
	 * Together with canExpand() it selects drawPage's grow-and-clip path, and checkSplittable
	 * marks the container unsplittable when it is set.
	 */
	private boolean background = false;

	// items that are hidden when the band is clipped
	private Vector expandableItems = new Vector();

	private boolean borderProps = false;

	// dash pattern
	private final float[] dashPattern = new float[] { 10, 0 };
	// dash stroke instance
	private final BasicStroke dashStroke = new BasicStroke(0.5f,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, dashPattern,
			0);

	// Header/Footer items
	private Vector headerItems = new Vector();
	/**
	 * Header, detail and footer items are kept apart: header and footer items are drawn around the
	 * detail items, and only detail items are grown, clipped, stored for overflow and touched by
	 * rules.
	 */
	private Vector footerItems = new Vector();

	private boolean endPoint = false;

	public ItemContainer(String id, String screen, int x, int y, int width,
			int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}

	// space used at layouting
	public final ExpandSpace getLayoutSpace() {
		// Holds the space given to the last drawPage or drawContent call; it is null before the
		// first call and for a root container.
		return this.expandSpace;
	}

	@Override
	public final void addItem(ReportItem item) {
		// Order matters: drawPage records bounds by index and restores stored overflow items by
		// index, so positions in this list must stay stable between calls.
		items.add(item);
	} // addItem

	public final void addHeaderItem(ReportItem item) {
		// Header items are drawn before the detail items and only when the band is not
		// overflowing.
		headerItems.add(item);
	} // addHeader

	public final void addFooterItem(ReportItem item) {
		footerItems.add(item);
	} // addFooter

	// collect items intersecting with a rectangle
	public final Vector itemsIntersecting(Rectangle2D.Double rect) {

		// Uses each item's actual rectangle; Rectangle2D.intersects needs overlapping interiors,
		// so an item that only touches the probe's edge is not collected.
		Vector vec = new Vector();
		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = getItem(i);
			if (rect.intersects(item.getActualRect())) {
				vec.add(item);
			}
		}

		// sort items by position
		if (rect.getWidth() == 1) {
			// A probe one unit wide is a vertical line, so hits are ordered top to bottom; a probe
			// one unit tall orders them left to right; any other rectangle keeps container order.
			vec = sortItemsByPosition(vec, "V");
		} else if (rect.getHeight() == 1) {
			vec = sortItemsByPosition(vec, "H");
		}
		return vec;
	} // itemsIntersecting

	// sort items by criteria
	public final Vector sortItemsByPosition(Vector container, String loct) {
		// itemVector's temporary list
		Vector vec = container;

		// Running minimum of the current pass, for a selection sort that repeatedly takes the
		// smallest start coordinate.
		int mostSoFarY = 0;
		int mostSoFarX = 0;

		// sorted vector instance
		Vector results = new Vector();
		ReportItem indicatedItem = null;

		// vec is the caller's vector itself, not a copy, so each pass removes the picked item from
		// it and the caller's vector ends with only the largest item left.
		int vecLength = vec.size();
		// Vectors with zero or one element come back unchanged, as the same instance.
		if (vecLength <= 1) {
			return container;
		}

		// Only "V" and "H" are handled; any other code returns an empty results vector.
		if (loct.equals("V")) // input : vertical
		{
			for (int i = 0; i < vecLength - 1; i++) {
				for (int j = 0; j < vec.size(); j++)
				{
					// pickup a item instance
					ReportItem it = (ReportItem) vec.get(j);
					// The strict comparison keeps the first of several equal starts, so ties stay
					// in their input order.
					if (j == 0) {
						mostSoFarY = it.getStartYPos();
						indicatedItem = it;
					} else if (mostSoFarY > it.getStartYPos()) {
						mostSoFarY = it.getStartYPos();
						indicatedItem = it;
					}
				} // for item container

				results.add(indicatedItem);
				vec.remove(indicatedItem); // 削除
				// 最後の処理
				if (i == (vecLength - 2)) {
					// On the last pass one item is left, and it is appended. Example: starts 30,
					// 10, 20 give 10 on pass 0, then 20 plus the leftover 30.
					results.add(vec.get(0));
				}
			}// for sort
		}// input : vertical
		else if (loct.equals("H")) // input : horizontal
		{

			for (int i = 0; i < vecLength - 1; i++) {
				for (int j = 0; j < vec.size(); j++)
				{
					// pickup a item instance
					ReportItem it = (ReportItem) vec.get(j);
					if (j == 0) {
						mostSoFarX = it.getStartXPos();
						indicatedItem = it;
					} else if (mostSoFarX > it.getStartXPos()) {
						mostSoFarX = it.getStartXPos();
						indicatedItem = it;
					}
				} // for item container

				results.add(indicatedItem);
				vec.remove(indicatedItem); // 削除
				// 最後の処理
				if (i == (vecLength - 2)) {
					results.add(vec.get(0));
				}
			} // for sort
		} // input : horizontal

		return results;
	} // ソート

	// collect adjacent items
	public final Vector adjacentItems(ReportItem indicateditem, String method) {
		// Builds a probe strip one unit thick just outside one edge; method must be "N", "S", "E"
		// or "W", otherwise rect stays null.
		Vector vec = new Vector();
		Rectangle2D.Double rect = null;
		int x, y, w, h;
		// x,y are the original point
		x = indicateditem.getStartXPos();
		y = indicateditem.getStartYPos();
		w = indicateditem.getWidth();
		h = indicateditem.getHeight();
		int thickness = indicateditem.getThickness();
		
		// 直上
		if (method.equals("N")) {
			rect = new Rectangle2D.Double(x, y - 1, w, 1);
		}
		// 直下
		else if (method.equals("S")) {
			// Example: an item at x=10, y=20, w=30, h=5 gets the "S" probe (10, 25, 30, 1),
			// touching the row right under its bottom edge.
			rect = new Rectangle2D.Double(x, y + h, w, 1);
		}
		// 直右
		else if (method.equals("E")) {
			rect = new Rectangle2D.Double(x + w, y, 1, h);
		}
		// 直左
		else if (method.equals("W")) {
			rect = new Rectangle2D.Double(x - 1, y, 1, h);
		}

		// collect
		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = getItem(i);
			// The item itself is excluded by identity; every other item whose actual rectangle
			// overlaps the strip counts as adjacent.
			if ((item != indicateditem)) {
				if (rect.intersects(item.getActualRect())) {
					vec.add(item);
				}
			}
		}
		return vec;
	} // collect adjacent

	// collect items whose edge lies on the same line
	public final Vector alignedItems(ReportItem indicateditem, String method) {
		// Collects every item in the container whose chosen edge lies exactly on the same
		// coordinate as the indicated item's edge, however far away it is horizontally or
		// vertically.
		Vector vec = new Vector();
		Line2D.Double rectLine = null;
		double x, y, w, h;
		x = indicateditem.getStartPoint().x;
		y = indicateditem.getStartPoint().y;
		w = indicateditem.getWidth();
		h = indicateditem.getHeight();

		// 直上
		if (method.equals("N")) {
			rectLine = new Line2D.Double(0, y, this.getWidth(), y);
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = getItem(i);
				// The indicated item is not excluded, so it is always part of its own result.
				if (y == item.getStartYPos()) {
					vec.add(item);
				}
			}
		}
		// 直下
		else if (method.equals("S")) {
			rectLine = new Line2D.Double(0, y + h, this.getWidth(), y + h);
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = getItem(i);
				// Example: an item at y=40 with h=20 matches every item whose bottom is at 60,
				// including itself.
				if ((y + h) == item.getEndYPos()) {
					vec.add(item);
				}
			}
		}
		// 直右
		else if (method.equals("E")) {
			rectLine = new Line2D.Double(x + w, 0, x + w, this.getHeight());
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = getItem(i);
				if ((x + w) == item.getEndXPos()) {
					vec.add(item);
				}
			}
		}
		// 直左
		else if (method.equals("W")) {
			rectLine = new Line2D.Double(x, 0, x, this.getHeight());
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = getItem(i);
				if (x == item.getStartXPos()) {
					vec.add(item);
				}
			}
		}

		return vec;
	} // collecting items that orientate frames

	// items whose bottom lies below the indicated item
	public final Vector itemsBelow(ReportItem indicateditem) {
		// Collects items whose bottom lies lower than the indicated item's bottom, whatever their
		// column; an item that starts above but reaches lower is included too.
		Vector vec = new Vector();
		int x, y, w, h;
		x = indicateditem.getStartPoint().x;
		y = indicateditem.getStartPoint().y;
		w = indicateditem.getWidth();
		h = indicateditem.getHeight();

		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = getItem(i);
			if ((indicateditem != item)) // target item phase out
			{
				// Example: for an item with y=10 and h=20, any other item ending below 30 is
				// returned.
				if (item.getEndPoint().y > (y + h)) {
					vec.add(item);
				}
			}
		}
		return vec;
	}

	// this method collects Item instance at left
	public final Vector itemsLeftOf(ReportItem indicateditem) {
		// x here is the end (right) x, so x - w below is the indicated item's left edge.
		Vector vec = new Vector();
		int x, y, w, h;
		x = indicateditem.getEndPoint().x;
		y = indicateditem.getEndPoint().y;
		w = indicateditem.getWidth();
		h = indicateditem.getHeight();

		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = getItem(i);
			if (!indicateditem.equals(item)) // target item phase out
			{
				// Items starting strictly left of that edge are kept. Example: end x 100 and width
				// 30 give a threshold of 70.
				if (item.getStartPoint().x < (x - w)) {
					vec.add(item);
				}
			}
		}
		return vec;
	}

	// shrink the lowest row ending at the given delta
	public final int shrinkRow(int delta) {

		// Only items with positive height whose bottom sits at the container height plus delta are
		// candidates, and at least one must exist, since element 0 is read unconditionally.
		Vector itemsEnding = this.itemsEndingAt(delta);

		// getting shrinked row's height
		int value = 0;
		int index = 0;

		// Picks the shortest candidate (the first one on ties), because removing that height
		// removes one whole row without cutting taller items in half.
		for (int i = 0; i < itemsEnding.size(); i++) {
			ReportItem it = (ReportItem) itemsEnding.elementAt(i);
			if (i == 0 || value == 0) {
				index = i;
				value = it.getHeight();
			}
			if (value > it.getHeight()) {
				index = i;
				value = it.getHeight();
			}
		}
		// Example: container height 100, delta 20, candidates ending at 120 with heights 20 and
		// 35: the 20-high item and its row move up by 20, and -20 is returned for the caller to
		// add to its growth.
		ReportItem shrinking = (ReportItem) itemsEnding.elementAt(index);
		moveItems(shrinking, -value);
		return -value;
	}

	// return items ending at the container height plus delta
	public final Vector itemsEndingAt(int delta) {
		Vector vec = new Vector();
		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = getItem(i);

			if (item.getHeight() > 0
					&& item.getEndYPos() == this.getHeight() + delta) {
				vec.addElement(item);
			}
		}
		return vec;
	}

	// Items under the indicateditem are moved by deltaY
	public final void moveItems(ReportItem indicateditem, int deltaY) {
		// Moves the whole row whose bottom matches the indicated item's bottom, so items side by
		// side in one row keep a common bottom edge.
		Vector vec = alignedItems(indicateditem, "S");

		// visited is cleared once here and shared by all shiftDependents calls below, so an item
		// reached from several row items is shifted only once per move.
		visited.clear();

		for (int i = 0; i < vec.size(); i++) {
			ReportItem item = (ReportItem) vec.get(i);
			// Zero-height items are only moved by deltaY and keep height 0, which keeps collapsed
			// items in place relative to the rows around them.
			if (item.getHeight() == 0) {
				Point newStart = new Point(item.getStartXPos(), item
						.getStartYPos()
						+ deltaY);
				item.setStartPoint(newStart);
				item.setHeight(0);
			} else {
				// Changes the item's own bottom by deltaY and pushes or stretches the items below
				// it.
				shiftDependents(item, 0, deltaY);
				// When a shrink leaves a negative height, the start moves up by that amount and
				// the height becomes 0, so the item collapses to a line at its new bottom.
				if (item.getHeight() < 0) {
					Point newStart = new Point(item.getStartXPos(), item
							.getStartYPos()
							+ item.getHeight());
					item.setStartPoint(newStart);
					item.setHeight(0);
				}
			}
		}
	}

	// resize the item and shift the items below it
	public final void shiftDependents(ReportItem compareItem, int deltaX,
			int deltaY) {
		// Grows compareItem by deltaX and deltaY at its bottom-right corner and adjusts the items
		// found by itemsBelow, using only compareItem's position before the change.
		Vector itemsBelow = null;
		int leftX;
		int topY;
		int srcItemWidth = 0;
		int srcItemHeight = 0;
		Point newStart = null;
		Point newEnd = null;
		if (compareItem == null) {
			return;
		}

		itemsBelow = itemsBelow(compareItem);
		int numBelow = itemsBelow.size();

		leftX = compareItem.getStartXPos();
		topY = compareItem.getStartYPos();
		srcItemWidth = compareItem.getWidth();
		srcItemHeight = compareItem.getHeight();
		Point itemStart = new Point(leftX, topY);
		// The start point is kept; only the end moves. deltaX affects only this item, not the
		// items below it.
		Point itemEnd = new Point((leftX + srcItemWidth + deltaX), (topY
				+ srcItemHeight + deltaY));

		// The item is only changed the first time it is seen in the current move.
		if (!visited.contains(compareItem)) {
			visited.add(compareItem);
			compareItem.setStartPoint(itemStart);
			compareItem.setEndPoint(itemEnd);
		}

		for (int i = 0; i < numBelow; i++) {
			ReportItem stepItem = (ReportItem) itemsBelow.get(i);
			if (!visited.contains(stepItem)) {
				visited.add(stepItem);
				int xx = stepItem.getStartPoint().x;
				int yy = stepItem.getStartPoint().y;
				int stepItemWidth = stepItem.getWidth();
				int stepItemHeight = stepItem.getHeight();

				// Items starting at or below the old bottom are moved down by deltaY and keep
				// their height; items that start higher but reach lower keep their start and only
				// their bottom moves, so they stretch.
				if (stepItem.getStartPoint().y >= (topY + srcItemHeight)) {
					newStart = new Point(xx, (yy + deltaY));
				} else {
					newStart = new Point(xx, yy);
				}
				// Example: item at y=0, h=20, deltaY=10; B at y=20, h=10 becomes 30..40; C at
				// y=10, h=30 becomes 10..50.
				newEnd = new Point((xx + stepItemWidth), (yy
						+ stepItemHeight + deltaY));

				stepItem.setStartPoint(newStart);
				stepItem.setEndPoint(newEnd);
			}// if
		}// for
	}

	// shift items to the left by delta
	public final void shiftLeft(ReportItem indicateditem, int delta) {
		// Negative deltas are ignored; only leftward growth is handled here.
		if (delta < 0) {
			return;
		}

		// all items collect at the left
		Vector itemsLeftArray = alignedItems(indicateditem, "W");

		// visited is shared by all chained shifts of this call, so each item moves at most once.
		visited.clear();

		for (int i = 0; i < itemsLeftArray.size(); i++) {
			ReportItem item = (ReportItem) itemsLeftArray.get(i);
			// Every item whose left edge lines up with the indicated item grows leftwards by
			// delta, together with the items to its left.
			this.shiftLeftChained(item, delta, 0);
		}
	}

	// shift the item and the items on its left
	public final void shiftLeftChained(ReportItem indicateditem, int deltaX,
			int deltaY) {
		// Moves the item's left edge left by deltaX, keeping its right edge (the bottom grows by
		// deltaY), and then moves the items starting left of it.
		Vector leftArray = null;
		int leftX;
		int topY;
		int srcItemWidth = 0;
		int srcItemHeight = 0;
		Point startPoint = null;
		Point endPoint = null;
		if (indicateditem == null) // 終了
		{
			return;
		}

		leftArray = itemsLeftOf(indicateditem);
		int leftSize = leftArray.size();

		leftX = indicateditem.getStartXPos();
		topY = indicateditem.getStartYPos();
		srcItemWidth = indicateditem.getWidth();
		srcItemHeight = indicateditem.getHeight();
		// Example: an item at x=50 with w=20 and deltaX=10 becomes 40..70, so it is 10 wider.
		Point itemStart = new Point((leftX - deltaX), topY);
		Point itemEnd = new Point((leftX + srcItemWidth), (topY
				+ srcItemHeight + deltaY));

		if (!visited.contains(indicateditem)) {
			visited.add(indicateditem);
			indicateditem.setStartPoint(itemStart);
			indicateditem.setEndPoint(itemEnd);
		}

		// Each item to the left moves its start by deltaX; if its right edge lies left of the
		// indicated item's right edge, the whole item shifts, otherwise it only widens leftwards.
		for (int i = 0; i < leftSize; i++) {
			ReportItem stepItem = (ReportItem) leftArray.get(i);
			if (!visited.contains(stepItem)) {
				visited.add(stepItem);
				int xx = stepItem.getWidth();
				int yy = stepItem.getHeight();

				int newStartX = stepItem.getStartPoint().x - deltaX;
				startPoint = new Point(newStartX, stepItem.getStartPoint().y);
				int newEndX2 = 0;
				// Example with deltaX=10 and indicated 40..70: L at 10..30 becomes 0..20; M at
				// 0..100 spans it and becomes -10..100.
				if (stepItem.getEndPoint().x < indicateditem.getEndPoint().x) {
					newEndX2 = stepItem.getEndPoint().x - deltaX;
					endPoint = new Point(newEndX2, stepItem.getEndPoint().y);
				} else {
					newEndX2 = stepItem.getEndPoint().x;
					endPoint = stepItem.getEndPoint();
				}
				stepItem.setStartPoint(startPoint);
				stepItem.setEndPoint(endPoint);
			}// if
		}// for
	}

	public final Vector getItems() {
		// Returns the live list, so changes by callers act on the container directly.
		return items;
	}

	public final int getItemCount() {
		// A null list counts as empty.
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	public final ReportItem getItem(int ix) {
		return (ReportItem) items.get(ix);
	}

	public final int headerSize() {
		if (headerItems == null) {
			return 0;
		} else {
			return headerItems.size();
		}
	}

	public final ReportItem getHeader(int ix) {
		return (ReportItem) headerItems.get(ix);
	}

	public final int footerSize() {
		if (footerItems == null) {
			return 0;
		} else {
			return footerItems.size();
		}
	}

	public final ReportItem getFooter(int ix) {
		return (ReportItem) footerItems.get(ix);
	}

	public final String getValue(RenderContext context, String name) {
		return getValue(context, name, 0);
	}

	public final String getValue(RenderContext context, String name, int order) {
		String value = "";
		// A root container with no space asks its parent, which must be a ReportParent; otherwise
		// the space resolves the name with the given order.
		if (expandSpace == null) {
			value = ((ReportParent) getParent()).getValue(context, name);
		} else {
			value = expandSpace.getValue(context, name, order);
		}
		return value;
	}

	// get expression value
	public final String getExpressionValue(RenderContext context, ValueRef value) {
		// This and the value getters below delegate to the current expandSpace, so they are only
		// usable while a non-null space is set by drawPage or drawContent.
		return expandSpace.evaluate(context, value);
	}

	// get summary value
	public final String getSummaryValue(RenderContext context) {
		return expandSpace.summarize(context);
	}

	// get indexed value
	public final String getIndexedExpressionValue(RenderContext context,
			ValueRef value, int index) {
		return getIndexedValue(context, value, index, false);
	}

	// get indexed value
	public final String getIndexedValue(RenderContext context, ValueRef value,
			int order, boolean max) {
		return expandSpace.indexedValue(context, value, order, max);
	}

	// get indexed value
	public final String getIndexedValueOf(RenderContext context, ValueRef value,
			int order, boolean max) {
		return expandSpace.indexedValueOf(context, value, order, max);
	}

	// get named column value
	public final String getNamedValue(RenderContext context, String key,
			ValueRef value, int index, boolean max) {
		return expandSpace.namedValue(context, key, value, index, max);
	}

	// get named column value default
	public final String getNamedValueDefault(RenderContext context, String key) {
		return getNamedValueFlag(context, key, false);
	}

	// get named column value flag
	public final String getNamedValueFlag(RenderContext context, String key,
			boolean max) {
		return expandSpace.columnValue(context, key, max);
	}

	// get named column value simple
	public final String getNamedValueSimple(RenderContext context, String key) {
		return getNamedValueFlagged(context, key, false);
	}

	// get named column value flagged
	public final String getNamedValueFlagged(RenderContext context, String key,
			boolean max) {
		return expandSpace.columnValueOf(context, key, max);
	}

	@Override
	public final Object clone() {
		// drawPage depends on this copy being deep for the item lists and rules, so that its final
		// restore is not affected by geometry changed during the call.
		ItemContainer obj = null;
		try {
			// Fields not replaced below, such as expandableItems and visited, are still shared
			// with the original after super.clone.
			obj = (ItemContainer) super.clone();

			obj.items = new Vector();
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = getItem(i);
				obj.items.add(item.clone());
			}

			// Header/Footer
			obj.headerItems = new Vector();
			for (int i = 0; i < this.headerSize(); i++) {
				ReportItem item = getHeader(i);
				obj.headerItems.add(item.clone());
			}

			obj.footerItems = new Vector();
			for (int i = 0; i < this.footerSize(); i++) {
				ReportItem item = getFooter(i);
				obj.footerItems.add(item.clone());
			}

			// extra items
			obj.extraItems = new Vector();
			for (int i = 0; i < extraItems.size(); i++) {
				ReportItem item = (ReportItem) extraItems.elementAt(i);
				obj.extraItems.add(item.clone());
			}

			// autofit rules
			obj.bindings = new Vector();
			for (int i = 0; i < bindings.size(); i++) {
				AutofitRule rule = (AutofitRule) bindings.elementAt(i);
				obj.bindings.addElement(rule.clone());
			}
		} catch (Exception e) {
			// On failure, obj is returned as far as it was built: null if super.clone failed, or
			// partly copied lists otherwise.
			AppLogger.error(e);
		}
		return obj;
	} // clone

	@Override
	public final boolean equals(LayoutNode conn) {
		// Overloads LayoutNode.equals(LayoutNode) rather than Object.equals; items, headers,
		// footers and rules are compared in order, so the same items in a different order are
		// unequal.
		if (!super.equals(conn)) {
			return false;
		}
		ItemContainer trg = (ItemContainer) conn;

		int count = this.getItemCount();
		if (count != trg.getItemCount()) {
			return false;
		}
		for (int i = 0; i < count; i++) {
			if (!getItem(i).equals(trg.getItem(i))) {
				return false;
			}
		}

		// header
		int hcount = this.headerSize();
		if (hcount != trg.headerSize()) {
			return false;
		}
		for (int i = 0; i < hcount; i++) {
			if (!getHeader(i).equals(trg.getHeader(i))) {
				return false;
			}
		}

		// footer
		int fcount = this.footerSize();
		if (fcount != trg.footerSize()) {
			return false;
		}
		for (int i = 0; i < fcount; i++) {
			if (!getFooter(i).equals(trg.getFooter(i))) {
				return false;
			}
		}

		// autofit rules
		if (bindings.size() != trg.bindings.size()) {
			// Extra items are not compared, and a failure while comparing rules is treated as
			// unequal.
			return false;
		}
		try {
			for (int i = 0; i < bindings.size(); i++) {
				AutofitRule rule1 = (AutofitRule) bindings.elementAt(i);
				AutofitRule rule2 = (AutofitRule) trg.bindings.elementAt(i);
				if (!rule1.equals(rule2)) {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	} // equals

	public final void drawPage(RenderContext context, Graphics2D g,
			int relOffsetY, boolean adding, ExpandSpace space,
			double zoom, int relOffsetX, int maxHeight, boolean chain) {
		// With no merge-cell table, items flagged as merged are drawn like ordinary items.
		drawPage(context, g, relOffsetY, adding, space, zoom, relOffsetX,
				maxHeight, chain, null);
	}

	/**
	 * Lays out one band for the current page. It applies rules, grows autosize items, clips at the
	 * space's limit and draws. On overflow it stores item state in the space so the next call
	 * resumes from it. Non-autosize items are drawn only when adding is set. The non-background
	 * path returns without drawing when the band does not fit. Every change to item geometry is
	 * undone at the end from storedBounds and the itemCopy snapshot.
	 */
	public final void drawPage(RenderContext context, Graphics2D g,
			int relOffsetY, boolean adding, ExpandSpace space,
			double zoom, int relOffsetX, int maxHeight, boolean chain,
			Hashtable mergeCells) {

		// restart the page tracking when the mode changes or on the first page
		if (this.adding != adding || context.pageNumber == 1) {
			// A change of mode or page 1 resets pageIndex, so the check below sees a new page.
			this.adding = adding;
			pageIndex = 0;
		}
		// Example: calls on page 1, 1, 2, 2 give pageChanged true, true, true, false, since page 1
		// resets pageIndex to 0 on every call.
		if (this.pageIndex != context.pageNumber) {
			this.pageIndex = context.pageNumber;
			pageChanged = true;
		} else {
			pageChanged = false;
		}

		// Set for header bands, which always start from fresh values; it makes the call restore
		// the saved overflow and refresh flags before returning.
		boolean toppage = false;

		// expandSpace
		this.expandSpace = space;

		// compute offsets
		this.offset = getOffset() + relOffsetX;
		// Vertical drawing position of the band: the caller's offset plus this container's top
		// offset.
		int topOffsetY = relOffsetY + getTopOffset();

		// store current settings
		boolean keepOverflow = overflowed;
		// Saved so a header band, which clears these flags below, can give the previous state back
		// at the end.
		boolean keepRefresh = refreshValues;

		// clear expandables
		if (!keepOverflow) {
			// The expandable list is kept only when this call continues an overflow; otherwise it
			// starts empty.
			expandableItems.removeAllElements();
		}

		// clone current settings of items
		ItemContainer itemCopy = (ItemContainer) this.clone();

		// apply rules
		AutofitRule rule = null;
		// Rules run on the live items before anything is measured; shrinkRows and shrinkColumns
		// remove items and change the container size, which the final restore from itemCopy
		// undoes.
		for (int i = 0; i < bindings.size(); i++) {
			rule = (AutofitRule) bindings.elementAt(i);
			applyRule(context, rule);
		}

		// set once any item has been cloned while drawing the band
		boolean itemCloned = false;

		// A root container has no band: header, detail and footer items are evaluated and, when
		// adding, drawn at the container's offset with no growth or clipping, and the method
		// returns without restoring from itemCopy.
		if (expandSpace == null) {
			// draw header items
			for (int i = 0; i < this.headerSize(); i++) {
				ReportItem item = this.getHeader(i);
				boolean doClone = false;
				// COMMONTEXT, COMMONIMAGE and ARGUMENT items are cloned so evaluation writes into
				// a copy and the template keeps its content; other items get their column value
				// when isNumberName accepts the column name.
				if (!item.getType().equals("COMMONTEXT")
						&& !item.getType().equals("COMMONIMAGE")
						&& !item.getType().equals("ARGUMENT")) {
					if (isNumberName(item.getColumnName())) {
						String value = this.getValue(context, item.getColumnName());
						item.setValue(value);
					}
				} else {
					doClone = true;
					item = (ReportItem) item.clone();
				}
				FormulaEngine.evaluate(context, this, item);
				// Nothing is drawn when adding is false; the evaluation above still runs.
				if (adding) { // display at last
					if ((item.getTextStyleExprInfo() != null)
							&& (item.getTextStyleExprInfo().size() > 0)) {
						if (!doClone) {
							doClone = true;
							item = (ReportItem) item.clone();
						}
						item.addTextStyle(this);
					}

					// AutofitとAutofontは排他的である
					boolean isAutofit = item.getIsAutoFit();

					// Autofont and autofit exclude each other; in the header list autofont is also
					// skipped for merged items. doClone keeps the clones to at most one per item,
					// so text styles and font changes never reach the template.
					if (item.getAutofont() > 0 && !isAutofit && !item.getIsMerge()) {
						if (!doClone) {
							doClone = true;
							item = (ReportItem) item.clone();
						}
						item.setFontSize(item.getAdjustFontSize(g, item
								.getAutofont()));
					}

					// Autofit starts from getAutofitFontSize and then searches for a text width
					// and font size that getAutofit accepts.
					if (isAutofit) {
						if (!doClone) {
							item = (ReportItem) item.clone();
						}
						int fitSize = item.getAutofitFontSize(g, item
								.getFontSize());
						item.setFontSize(fitSize);

						int beforeWidth = item.getTextWidth();
						int minwidth = item.getMinTextWidth();
						boolean matched = false;

						// Each failed try narrows the text width by 1 until it reaches the
						// minimum, then resets it to 100 and lowers the font by one. Example:
						// minimum 90 from 100 tries 99 down to 90, then 100 at the next smaller
						// size; the loop ends only when getAutofit returns true.
						while (!matched) {
							matched = item.getAutofit(g, item.getWidth(), item
									.getHeight(), fitSize, true);

							if (!matched) {
								// 最低幅に達した場合
								if (beforeWidth <= minwidth) {
									beforeWidth = 100;
									item.setTextWidth(beforeWidth);
									fitSize--;
								} else {
									item.setTextWidth(--beforeWidth);
								}
							}
						} // while

						item.setFontSize(fitSize);
					} // Autofit

					// Here the width search starts from the item's current text width; the detail
					// and footer branches below start from 100 and reset the text spacing first.
					item.drawAtPrint(g, offset, this.headerOffset + topOffsetY,
							zoom);
				}
			}

			// draw detail items
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);
				boolean doClone = false;
				if (!item.getType().equals("COMMONTEXT")
						&& !item.getType().equals("COMMONIMAGE")
						&& !item.getType().equals("ARGUMENT")) {
					if (isNumberName(item.getColumnName())) {
						String value = this.getValue(context, item.getColumnName());
						item.setValue(value);
					}
				} else {
					doClone = true;
					item = (ReportItem) item.clone();
				}
				FormulaEngine.evaluate(context, this, item);

				if (adding) { // display at last
					if ((item.getTextStyleExprInfo() != null)
							&& (item.getTextStyleExprInfo().size() > 0)) {
						if (!doClone) {
							doClone = true;
							item = (ReportItem) item.clone();
						}
						item.addTextStyle(this);
					}

					boolean isAutoFit = item.getIsAutoFit();

					if (item.getAutofont() > 0 && !isAutoFit) {
						if (!doClone) {
							doClone = true;
							item = (ReportItem) item.clone();
						}
						item.setFontSize(item.getAdjustFontSize(g, item
								.getAutofont()));
					}

					if (isAutoFit) {
						if (!doClone) {
							item = (ReportItem) item.clone();
						}
						item.setTextSpace(0);
						int fitSize = item.getAutofitFontSize(g, item.getFontSize());

						int beforeWidth = 100;
						int minwidth = item.getMinTextWidth();
						boolean matched = false;

						while (!matched) {
							matched = item.getAutofit(g, item.getWidth(), item.getHeight(), fitSize, true);

							if (!matched) { // 最低幅に達した場合
								if (beforeWidth <= minwidth) {
									beforeWidth = 100;
									item.setTextWidth(beforeWidth);
									fitSize--;
								} else {
									item.setTextWidth(--beforeWidth);
								}
							}
						} // while

						item.setFontSize(fitSize);
					} // Autofit

					item.drawAtPrint(g, offset, this.headerOffset + topOffsetY,
							zoom);
				}
			}

			// draw footer items
			for (int i = 0; i < this.footerSize(); i++) {
				ReportItem item = this.getFooter(i);
				boolean doClone = false;
				if (!item.getType().equals("COMMONTEXT")
						&& !item.getType().equals("COMMONIMAGE")
						&& !item.getType().equals("ARGUMENT")) {
					if (isNumberName(item.getColumnName())) {
						String value = this.getValue(context, item.getColumnName());
						item.setValue(value);
					}
				} else {
					doClone = true;
					item = (ReportItem) item.clone();
				}
				FormulaEngine.evaluate(context, this, item);
				if (adding) { // display at last
					if ((item.getTextStyleExprInfo() != null)
							&& (item.getTextStyleExprInfo().size() > 0)) {
						if (!doClone) {
							doClone = true;
							item = (ReportItem) item.clone();
						}
						item.addTextStyle(this);
					}

					boolean isAutofit = item.getIsAutoFit();
					if (item.getAutofont() > 0 && !isAutofit) {
						if (!doClone) {
							doClone = true;
							item = (ReportItem) item.clone();
						}
						item.setFontSize(item.getAdjustFontSize(g, item.getAutofont()));
					}

					if (isAutofit) {
						int fitSize = item.getAutofitFontSize(g, item.getFontSize());
						int beforeWidth = 100;
						if (!doClone) {
							item = (ReportItem) item.clone();
						}
						item.setTextSpace(0);
						int minwidth = item.getMinTextWidth();
						boolean matched = false;

						while (!matched) {
							matched = item.getAutofit(g, item.getWidth(), item.getHeight(), fitSize, true);

							if (!matched) { // 最低幅に達した場合
								if (beforeWidth <= minwidth) {
									beforeWidth = 100;
									item.setTextWidth(beforeWidth);
									fitSize--;
								} else {
									item.setTextWidth(--beforeWidth);
								}
							}
						} // while

						item.setFontSize(fitSize);
					} // Autofit

					item.drawAtPrint(g, offset, this.headerOffset + topOffsetY,
							zoom);
				}
			}
			// Root drawing ends here; nothing is stored in a space.
			return;
		} // container is root

		// draw band related space.
		BandInfo bandInfo = null;
		// bandInfo is set only for GroupSpace and PageSpace spaces, so the space passed in must be
		// one of these for the band code below.
		if (this.expandSpace instanceof GroupSpace) {
			bandInfo = ((GroupSpace) this.expandSpace).getBand(getSlot());
		} else if (this.expandSpace instanceof PageSpace) {
			bandInfo = ((PageSpace) this.expandSpace).getBand(getSlot());
		}

		// header bands are always refreshed
		if ((bandInfo.getType().equals("DH") || (bandInfo.getType().length() > 2 && bandInfo.getType().substring(0, 2).equals("GH")))
				&& (!this.canExpand() || !isBackground())) { 
			// Matches "DH" and types longer than two characters that start with "GH" (e.g. "GH1",
			// but not "GH" alone), unless the container expands with a background.
			toppage = true;
			overflowed = false;
			refreshValues = true;
		}

		// store basic band info and item bounds
		int bandHeight = bandInfo.getHeight();
		// Band height before this call, used to revert the band when a negative shift is found.
		int itemIdx = 0;
		// Layout: slot 0 holds the item count, then x, y and height for each item, so item i uses
		// indices 3i+1, 3i+2 and 3i+3. Example: two items give a length of 7.
		int[] storedBounds = new int[1 + 3 * this.getItemCount()];
		storedBounds[itemIdx++] = this.getItemCount();

		if ((this.canExpand() && this.isBackground())) {
			// An expanding background container resets the band to its unexpanded bottom, and the
			// growth measured below is added to it later.
			bandInfo.setHeight(this.getTopOffset() + this.getHeight());
		}

		bandInfo.getHeight();

		int shiftSize = 0;
		// A fresh band evaluates autosize items (and merged items in runtime reports) now, because
		// their values decide how far they grow.
		if (!this.overflowed) {

			// evaluate current values of autosize items
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);

				if ((item.getAutosize() || (reportInfo.isRuntimeReport && item.getIsMerge()))
						&& !item.getType().equals("COMMONTEXT")
						&& !item.getType().equals("COMMONIMAGE")
						&& !item.getType().equals("ARGUMENT")) {
					// A column value is fetched only when the item names a column and has a font.
					if (item.getColumnName().length() > 0
							&& item.getFont() != null) {
						String value = this.getValue(context, item
								.getColumnName());
						item.setValue(value);
					}
					FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());
					// The evaluated value is also kept as the original value.
					item.setOrgValue(item.getValue());
				}
			}

			refreshValues = true;
		} else { // overflowed

			// restore items to the values stored at the last overflow
			Vector lastItems = this.expandSpace.getStoredItems(getSlot());
			for (int i = 0; i < lastItems.size(); i++) {
				ReportItem item = this.getItem(i);
				ReportItem lastItem = (ReportItem) lastItems.get(i);

				Hashtable expressions = item.getExpressions();
				// The start point is restored only for items whose expressions table has an entry
				// under the key "1".
				if (expressions != null
						&& !(expressions.get(Integer.toString(1)) == null)) {
					item.setStartPoint(lastItem.getStartPoint());
				}

				item.setValue(lastItem.getValue());
				item.setOrgValue(lastItem.getOrgValue());
				item.setFontName(lastItem.getFontName());
				item.setFontStyle(lastItem.getFontStyle());
				item.setFontSize(lastItem.getFontSize());
				item.setForeground(lastItem.getForeground());
				item.setBackground(lastItem.getBackground());
				item.setTransparent(lastItem.getTransparent());
				item.setWidth(lastItem.getWidth());

				// visible
				item.setVisible(lastItem.getVisible());

				Hashtable props = lastItem.getBorderProps();
				// The border table is cloned so later changes to this item do not reach the stored
				// item.
				Hashtable replicaProps = (Hashtable) props.clone();
				item.setBorderProps(replicaProps);
				item.setVAlign(lastItem.getVAlign()); // v
				item.setHAlign(lastItem.getHAlign()); // h
				item.setUnderlined(lastItem.getUnderlined()); // u
				item.setStrike(lastItem.getStrike()); // s
				item.setLinked(lastItem.getLinked()); // l,ls,lf
				if (item.getLinked()) {

					// Init link arguments
					Hashtable initArgs = new Hashtable();
					Enumeration en = lastItem.getLinkArgs().keys();
					while (en.hasMoreElements()) {
						String key = en.nextElement().toString();
						String value = (String) lastItem.getLinkArgs().get(key);
						initArgs.put(key, value);
					}

					item.setLinkArgs(initArgs);
					item.setLinkStyle(lastItem.getLinkStyle());
					item.setLinkFileName(lastItem.getLinkFileName());

					item.setExportLinkArgs(lastItem.getExportLinkArgs());
					item.setExportLinkFileName(lastItem.getExportLinkFileName());

				}

				if (item.getHtmlCodeProc()) {
					item.setLoad(lastItem.getLoad());
					if (item.getHtmlCodeProcType() == 2) { // Dext5
						item.setDextObject(lastItem.getDextObject());
					} else {
						item.setValueHtml(lastItem.getValueHtml());
						item.setValueTable(lastItem.getValueTable());

						item.setBodybgcolor(lastItem.getBodybgcolor());
						item.setHAlign(lastItem.getHAlign());
						item.setVAlign(lastItem.getVAlign());
					}

				}
				
				// keeps whether a chained item is skipped on the following pages
				item.setChainedskipflag(lastItem.isChainedskipflag());
				// A stored item flagged to skip is blanked, so its value is not repeated on this
				// continuation.
				if (lastItem.isChainedskipflag()) {
					item.setValue("");
				}
			}
			// With refreshValues false, non-autosize items keep the restored values instead of
			// reading new ones below.
			refreshValues = false;
		} // if ( !this.overflowed )

		// set flag
		this.overflowed = false;

		// Total vertical growth of the band in this call, positive when items grow and reduced
		// when rows are removed.
		int relHeightPrint = 0;
		int shiftLimit = 0;
		int marker = 0;
		// shiftLimit is the lowest position the band may reach and marker the space's top;
		// ColumnSpace is read through GroupSpace casts, and other space types leave both at 0.
		if (this.expandSpace instanceof SectionSpace) {
			shiftLimit = ((SectionSpace) this.expandSpace).getBottomLimit();
			marker = ((SectionSpace) this.expandSpace).getTopMarker();
		} else if (this.expandSpace instanceof ColumnSpace) {
			shiftLimit = ((GroupSpace) this.expandSpace).getHeight();
			marker = ((GroupSpace) this.expandSpace).getYOffset();
		} else if (this.expandSpace instanceof PageSpace) {
			shiftLimit = ((PageSpace) this.expandSpace).getHeight();
			marker = ((PageSpace) this.expandSpace).getYOffset();
		}
		if (this.expandSpace instanceof GroupSpace) {
			if (!(bandInfo.isFixed() && bandInfo.getType().length() > 2 && bandInfo.getType()
					.substring(0, 2).equals("GF"))) {
				// Room kept for group footers is taken off the limit unless this band is itself a
				// fixed group footer ("GF" plus more characters), which may use that room.
				shiftLimit -= ((GroupSpace) this.expandSpace).footerReserve;
			}
		}

		// Background path: every autosize item grows in full first, then the whole band is clipped
		// at the limit.
		if (this.canExpand() && this.isBackground()) { 
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);

				// Original x, y and height are recorded before any growth, so the end of the call
				// can put every item back.
				storedBounds[itemIdx++] = item.getStartPoint().x;
				storedBounds[itemIdx++] = item.getStartPoint().y;
				storedBounds[itemIdx++] = item.getHeight();

				if (item.getAutosize()) {

					// HTML content is laid out once per load: the load flag is cleared first, and
					// the layouter's result holds the HTML lines, the table data and the body
					// colour at indices 0 to 2. Type 2 uses the item's own generator with the
					// limit.
					if (item.getLoad() && item.getHtmlCodeProc()) {
						// reset
						item.setLoad(false);

						if (item.getHtmlCodeProcType() == 2) { // Dext5
							item.generateHtmlDext5(shiftLimit);
						} else {
							
							HtmlLayouter htmlLayouter = new HtmlLayouter();

							int borderTop = item.getLineThickness("T");
							int borderBottom = item.getLineThickness("B");
							int borderLeft = item.getLineThickness("L");
							int borderRight = item.getLineThickness("R");
							int tM = item.getTopMargin();
							int bM = item.getBottomMargin();
							int lM = item.getLeftMargin();
							int rM = item.getRightMargin();
							String fontFamily = item.getFontName();
							int fontStyle = item.getFontStyle();
							int fontSize = item.getFontSize();
							Vector result = htmlLayouter.layout(g, item.getValue(), item.getStartPoint().x + this.offset, topOffsetY, item.getWidth(), item.getHeight(), borderTop, borderBottom, borderLeft, borderRight, tM, bM, lM, rM, fontFamily, fontStyle, fontSize, zoom);

							item.setValueHtml((Vector) result.elementAt(0));
							item.setValueTable((Vector) result.elementAt(1));
							item.setBodybgcolor((Color) result.elementAt(2));
						}

					}

					// Items already marked expandable by an earlier clip are not grown again;
					// growth pushes the rows below down through moveItems.
					if (!this.isExpandable(item.getId())) {
						int mS = item.getExpandspace(g);
						int moved;
						if (mS > 0) {
							moved = mS;
							this.moveItems(item, mS);
						} else {
							moved = 0;
						}
						relHeightPrint += moved;
					}
				}
			} // for loop

			// remove the expandable items that stand alone in their row
			if (expandableItems.size() > 0) {
				// Expandable items that are not single-column (more than one neighbour on a side)
				// are kept. Those that are single-column collapse with their row, and
				// relHeightPrint drops by their height.
				for (int i = 0; i < expandableItems.size(); i++) {
					ReportItem eItem = (ReportItem) this.expandableItems
							.elementAt(i);
					// Looked up by id, because the list may hold instances from before the last
					// restore from itemCopy.
					ReportItem item = this.findItem(eItem.getId());
					if (item.getHeight() != 0 && this.isSingleColumn(item)) {
						relHeightPrint -= item.getHeight();
						this.moveItems(item, -item.getHeight());
					}
				}
			}

			// Makes the offset relative to the space's top marker so it can be compared with
			// shiftLimit.
			relOffsetY -= marker;
			// Example: offset 500, top offset 10, height 40, growth 80, limit 600: 630 is over
			// 600, so the band overflows.
			if (relOffsetY + this.getTopOffset() + this.getHeight()
					+ relHeightPrint > shiftLimit) {

				boolean expanded = false;

				int footerShift = 0;

				// The argument is negative inside this branch, and canFitHeight answers true for
				// any negative argument, so expanded is set when the call is not chained and
				// topOffsetY is non-zero.
				if (!chain && topOffsetY != 0) {
					expanded = canFitHeight(shiftLimit
							- (relOffsetY + this.getTopOffset() + this
									.getHeight() + relHeightPrint));
				} else {
					expanded = false;
				}

				if (this.shrinkByRow && expanded) {
					// The argument is the room from the band's top to the limit; items ending
					// above it are marked expandable before rows are removed.
					collectExpandable(shiftLimit - (relOffsetY + this.getTopOffset() + this.getHeight()) + getHeight());
					// Whole lowest rows are removed one at a time, each adding its negative
					// height, until the band's bottom is within the limit.
					while (relOffsetY + this.getTopOffset() + this.getHeight() + relHeightPrint > shiftLimit) {
						relHeightPrint += shrinkRow(relHeightPrint);
					}
				} else {
					// Otherwise the growth is clamped so the bottom lands on the limit. In the
					// example above, 600 - (500 + 10 + 40) = 50.
					relHeightPrint = shiftLimit - (relOffsetY + this.getTopOffset() + this.getHeight());
				}

				footerShift = relHeightPrint;

				// Items are cut or collapsed at the clamped height, and the remainder is carried
				// to the next call through the stored items.
				this.clipAtHeight(this.getHeight() + footerShift);

				// set overflowed flag
				overflowed = true;
			}

			// Both branches set the same value, so the band height becomes the container's bottom
			// plus its growth, also when that is less than before.
			if (this.getTopOffset() + this.getHeight() + relHeightPrint > bandInfo.getHeight()) {
				bandInfo.setHeight(this.getTopOffset() + this.getHeight() + relHeightPrint);
			} else {
				bandInfo.setHeight(this.getTopOffset() + this.getHeight() + relHeightPrint);
			}
		} else {

			// calculate move-offset values of autosize items
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);

				// store
				storedBounds[itemIdx++] = item.getStartPoint().x;
				storedBounds[itemIdx++] = item.getStartPoint().y;
				storedBounds[itemIdx++] = item.getHeight();

				boolean visible = item.getVisible();
				// In the non-background path, only visible autosize items grow, and each growth is
				// checked against the limit right away.
				if (item.getAutosize() && visible) {

					if (item.getLoad() && item.getHtmlCodeProc()) {
						// reset
						item.setLoad(false);

						if (item.getHtmlCodeProcType() == 2) { // Dext5
							item.generateHtmlDext5(shiftLimit);
						} else {
							
							HtmlLayouter htmlLayouter = new HtmlLayouter();
							int borderTop = item.getLineThickness("T");
							int borderBottom = item.getLineThickness("B");
							int borderLeft = item.getLineThickness("L");
							int borderRight = item.getLineThickness("R");
							int tM = item.getTopMargin();
							int bM = item.getBottomMargin();
							int lM = item.getLeftMargin();
							int rM = item.getRightMargin();
							String fontFamily = item.getFontName();
							int fontStyle = item.getFontStyle();
							int fontSize = item.getFontSize();
							Vector result = htmlLayouter.layout(g, item.getValue(), item.getStartPoint().x + this.offset, topOffsetY, item.getWidth(), item.getHeight(), borderTop, borderBottom, borderLeft, borderRight, tM, bM, lM, rM, fontFamily, fontStyle, fontSize, zoom);

							item.setValueHtml((Vector) result.elementAt(0));
							item.setValueTable((Vector) result.elementAt(1));
							item.setBodybgcolor((Color) result.elementAt(2));
						}
					}

					if (item.getTextStyleExprInfo() != null
							&& (item.getTextStyleExprInfo().size() > 0)) {
						item.addTextStyle(this);
					}

					// Growth reported by the item for its current content; nothing happens when it
					// is 0 or less.
					int mS = item.getExpandspace(g);
					if (mS > 0) {
						shiftSize = mS;

						// limit the expansion to the remaining height
						if (topOffsetY - this.getTopOffset() - this.expandSpace.getOriginY()
								+ this.getTopOffset() + this.getHeight() + relHeightPrint
								+ shiftSize > shiftLimit) {
							// Example: band at 520 from the origin, top offset 10, height 40, no
							// growth yet, item wants 60, limit 600: 630 is over, so the shift
							// becomes 600 - 520 - 50 = 30 and the band overflows. If the band was
							// already past the limit, the result is negative.
							shiftSize = shiftLimit
									- (topOffsetY - this.getTopOffset() - this.expandSpace.getOriginY())
									- (this.getTopOffset() + this.getHeight() + relHeightPrint);
							this.overflowed = true;
						}

						this.moveItems(item, shiftSize);
						relHeightPrint += shiftSize;
					}
				}
			} // for loop

			// Here the band height only grows.
			if (this.getTopOffset() + this.getHeight() + relHeightPrint > bandInfo.getHeight()) { 
				bandInfo.setHeight(this.getTopOffset() + this.getHeight() + relHeightPrint);
			}

			// The band does not fit, or a negative shift showed it was already past the limit: the
			// items are stored for the next call and nothing is drawn.
			if ((topOffsetY - this.getTopOffset() - this.expandSpace.getOriginY() + bandInfo.getHeight() > shiftLimit)
					|| shiftSize < 0) {

				// A negative shift reverts the band height and the item heights; positions are put
				// back below.
				if (shiftSize < 0) {

					// revert original band info
					bandInfo.setHeight(bandHeight);

					for (int i = 0; i < storedBounds[0]; i++) {
						ReportItem item = this.getItem(i);
						item.setHeight(storedBounds[3 * i + 3]);
					}
				}

				// A header band gives back the flags it overrode, so a continuation that was under
				// way is not lost.
				if (toppage) {
					overflowed = keepOverflow;
					refreshValues = keepRefresh;
				}

				// store items values to expandSpace for backtracking previous
				// item values
				Vector storeItems = new Vector();
				for (int i = 0; i < this.getItemCount(); i++) {
					ReportItem item = this.getItem(i);
					// On a fresh band the non-autosize items get their values now, since drawing
					// them is deferred to the call that stores them; a failing lookup leaves an
					// empty value.
					if (refreshValues && !item.getAutosize()) {
						if (item.getColumnName().length() > 0
								&& item.getColumnInfo().length() > 0) {
							try {
								String value = this.getValue(context, item.getColumnName());
								item.setValue(value);
							} catch (Exception e) {
								item.setValue("");
							}
						}

						// These three types are evaluated in a clone, and the clone is what gets
						// stored.
						if (item.getType().equals("COMMONTEXT")
								|| item.getType().equals("COMMONIMAGE")
								|| item.getType().equals("ARGUMENT")) {
							item = (ReportItem) item.clone();
						}

						FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());
					}
					// When overflowed, the same growing vector is passed to the space after each
					// item is added.
					storeItems.add(item);

					// add items to expandSpace
					if (overflowed) {
						this.expandSpace.storeItems(this.getSlot(), storeItems);
					}
				}

				// restore original positions and heights of items
				for (int i = 0; i < storedBounds[0]; i++) {
					// Positions and heights go back to the values recorded before growth.
					this.getItem(i)
							.setStartPoint(
									new Point(storedBounds[3 * i + 1],
											storedBounds[3 * i + 2]));
					this.getItem(i).setHeight(storedBounds[3 * i + 3]);
				}

				// restore items from the copy
				if ((itemCopy != null) && (itemCopy.items != null)) {
					// Items are replaced by fresh clones of the snapshot, which drops every value
					// and geometry change made in this call.
					int idx = 0;
					this.items = new Vector();
					for (idx = 0; idx < itemCopy.items.size(); idx++) {
						this.items.add(((ReportItem) itemCopy.items.get(idx))
								.clone());
					}

					// The expandable list is rebuilt by id so it points at the new instances; an
					// id that no longer matches gives a null entry.
					int size = this.expandableItems.size();
					ArrayList al = new ArrayList();
					for (int i = 0; i < size; i++) {
						ReportItem iv = (ReportItem) this.expandableItems.get(i);
						al.add(iv.getId());
					}
					this.expandableItems = new Vector();

					for (int i = 0; i < al.size(); i++) {
						Object o = al.get(i);
						ReportItem ri = this.findItem(o.toString());
						this.expandableItems.add(ri);
					}
				}

				if (itemCopy != null) {
					// Container size may have been changed by shrinkRows or shrinkColumns and goes
					// back to the snapshot.
					this.setHeight(itemCopy.getHeight());
					this.setWidth(itemCopy.getWidth());
				}

				return;
			} // if
		}

		// Drawing runs when adding, when continuing an overflow, and always for group headers.
		if (adding || overflowed 
				|| (bandInfo.getType().length() > 2 && bandInfo.getType().substring(0, 2).equals("GH"))) {

			Vector storeItems = new Vector();
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);
				// Same value refresh as in the storing path, so the items drawn and the items
				// stored for a continuation are the same objects.
				if (this.refreshValues && !item.getAutosize()) {
					if ((item.getColumnName().length() > 0)
							&& item.getFont() != null) {
						try {
							String value = this.getValue(context, item.getColumnName());
							item.setValue(value);
						} catch (Exception e) {
							item.setValue("");
						}
					}

					if (item.getType().equals("COMMONTEXT")
							|| item.getType().equals("COMMONIMAGE")
							|| item.getType().equals("ARGUMENT")) {
						item = (ReportItem) item.clone();
					}

					FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());
				}
				storeItems.add(item);

				if (overflowed) {

					// add items to expandSpace
					this.expandSpace.storeItems(this.getSlot(), storeItems);
				}
			}		

			// Detail rows ("DA") feed their key-field items to trackValue, which may blank a value
			// repeated from the previous row.
			if (bandInfo.getType().equals("DA") && this.getItemCount() > 0 && adding) {

				Vector flds = bandInfo.getKeyFields();
				for (int i = 0; i < flds.size(); i++) {

					// find the item of the key field, else keep the last one
					ReportItem itm = (ReportItem) storeItems.elementAt(0);
					// If no item has the key's column name, the loop ends on the last stored item,
					// and that one is tracked if it names a column.
					for (int j = 0; j < this.getItemCount(); j++) {
						itm = (ReportItem) storeItems.elementAt(j);
						if (itm.getColumnName().equals((String) flds.elementAt(i))) {
							break;
						}
					}
					if (itm.getColumnName().length() > 0) {
						trackValue(itm, this.expandSpace);
					}
				}
			}

			// Header and footer items are drawn only when the band fits in full, not for a piece
			// that overflows.
			if (!overflowed) {
				for (int i = 0; i < headerItems.size(); i++) {
					ReportItem item = ((ReportItem) headerItems.elementAt(i));
					if (adding) { // time to display
						if (!item.getType().equals("COMMONTEXT")
								&& !item.getType().equals("COMMONIMAGE")
								&& !item.getType().equals("ARGUMENT")) {
							if (isNumberName(item.getColumnName())) {
								String value = this.getValue(context, item.getColumnName());
								item.setValue(value);
							}
						} else {
							itemCloned = true;
							item = (ReportItem) item.clone();
						}

						FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());

						// Here autofont always works on a fresh clone of the item.
						if (item.getAutofont() > 0) {
							item = (ReportItem) item.clone();
							item.setFontSize(item.getAdjustFontSize(g, item.getAutofont()));
						}

						item.drawAtPrint(g, this.offset, this.headerOffset + topOffsetY, zoom);
					}
				}
			}

			for (int i = 0; i < storeItems.size(); i++) {

				ReportItem targetItem = (ReportItem) storeItems.elementAt(i);

				// Items collapsed to zero height by clipping are skipped.
				if (targetItem.getHeight() > 0) {
					if (targetItem.getAutosize()) { // autosize items
						targetItem.getValue();
						// Autosize items are always passed to the chained draw with the adding
						// flag; the value they hold afterwards is copied into the stored item with
						// the same id, so the next continuation resumes from it.
						targetItem.drawAtPrintChained(g, this.offset, this.headerOffset + topOffsetY, adding, zoom);
						// set new attributes such as value, etc
						Vector lastItems = this.expandSpace.getStoredItems(this.getSlot());
						if (lastItems != null) {
							for (int j = 0; j < lastItems.size(); j++) {
								ReportItem nextItem = (ReportItem) lastItems.get(j);
								boolean isSameId = nextItem.getId().equals(targetItem.getId());

								if (isSameId) {
									nextItem.setValue(targetItem.getValue());
									// decides whether the chained item is drawn on the following pages
									if (targetItem.getIsPageSkip() && (!targetItem.getIsContinue())) {
										// The stored item is flagged to skip when this item skips
										// pages and does not continue, so the next call blanks it.
										nextItem.setChainedskipflag(true);
									} else {
										nextItem.setChainedskipflag(false);
									}

									if (targetItem.getHtmlCodeProc()) {
										nextItem.setLoad(targetItem.getLoad());
										if (targetItem.getHtmlCodeProcType() == 2) {
											nextItem.setDextObject(targetItem.getDextObject());
										} else {
											nextItem.setValueHtml(targetItem.getValueHtml());
											nextItem.setValueTable(targetItem.getValueTable());
											nextItem.setBodybgcolor(targetItem.getBodybgcolor());
											nextItem.setHAlign(targetItem.getHAlign());
											nextItem.setVAlign(targetItem.getVAlign());
										}
									}
								}
							}
						}
					} else {
						// A non-autosize page-skip item also flags its stored copy, which blanks
						// it on the following continuation.
						Vector itmsnew = this.expandSpace.getStoredItems(this.getSlot());
						if (itmsnew != null) {
							for (int j = 0; j < itmsnew.size(); j++) {
								ReportItem nextItem = (ReportItem) itmsnew.get(j);
								if (nextItem.getId().equals(targetItem.getId())
										&& targetItem.getIsPageSkip()) {
									nextItem.setChainedskipflag(true);
								}
							}
						}
					}

					// Non-autosize items are drawn only when adding.
					if (!targetItem.getAutosize() && adding) {

						if ((targetItem.getTextStyleExprInfo() != null)
								&& (targetItem.getTextStyleExprInfo().size() > 0)) {
							// itemCloned is shared by all items of this call: after the first
							// clone, later items are changed in place, which the final restore
							// from itemCopy replaces anyway.
							if (!itemCloned) {
								itemCloned = true;
								targetItem = (ReportItem) targetItem.clone();
							}
							targetItem.addTextStyle(this);
						}

						// Merged cells skip autofont and autofit here; their pending cell gets
						// fitted when it is drawn.
						if (!targetItem.getIsMerge()) {
							boolean isAutofit = targetItem.getIsAutoFit();

							if ((targetItem.getAutofont() > 0) && !isAutofit) {
								targetItem = (ReportItem) targetItem.clone();
								targetItem.setFontSize(targetItem.getAdjustFontSize(g, targetItem.getAutofont()));
							}

							if (isAutofit) {
								int fitSize = targetItem.getAutofitFontSize(g, targetItem.getFontSize());
								int beforeWidth = 100;
								if (!itemCloned) {
									itemCloned = true;
									targetItem = (ReportItem) targetItem.clone();
								}
								targetItem.setTextSpace(0);
								int minwidth = targetItem.getMinTextWidth();
								boolean matched = false;

								while (!matched) {
									matched = targetItem.getAutofit(g, targetItem.getWidth(), targetItem.getHeight(), fitSize, true);

									if (!matched) {
										// 最低幅に達した場合
										if (beforeWidth <= minwidth) {
											// 初期値に戻す
											beforeWidth = 100;
											targetItem.setTextWidth(beforeWidth);
											// Fontサイズを1P下げてトライ
											fitSize--;
										} else {
											targetItem.setTextWidth(--beforeWidth);
										}
									}
								} // while

								targetItem.setFontSize(fitSize);
							} // Autofit
						} // not MergedCell

						if (targetItem.getIsMerge() && mergeCells != null) {
							// mergeCells maps an item id to its pending merged CellItem, which is
							// drawn only when a different value arrives, so a cell still pending
							// after the last row is left undrawn by this method.
							Object obj = mergeCells.get(targetItem.getId());
							if (obj != null) {
								CellItem mgCell = (CellItem)obj;
								boolean mergeNowflg = false;
								if (targetItem.getInitMergeExpr() != null && targetItem.getInitMergeExpr().length() > 0) {
									String initmergeNow = ValueFormatter.evaluate(context, this, ExpressionParser.parse(targetItem.getInitMergeExpr()));
									// An empty result means no forced break; otherwise Boolean
									// parsing is true only for "true" in any case.
									mergeNowflg = (initmergeNow.equals("")?false:new Boolean(initmergeNow).booleanValue());
								}
								
								// Example: value "A" was registered at y=100 with h=20, and this
								// row is "A" starting at 120: the cell ends where the row starts,
								// so its height becomes 40.
								if (targetItem.getValue().equals(mgCell.getValue()) && (mgCell.getEndYPos() == this.headerOffset + topOffsetY) && !mergeNowflg) {
									// extend the registered cell
									mgCell.setHeight(mgCell.getHeight() + targetItem.getHeight());
								} else {

									boolean isAutofit = mgCell.getIsAutoFit();
									if (mgCell.getAutofont() > 0 && !isAutofit) {
										mgCell.setFontSize(mgCell.getAdjustFontSize(g, mgCell.getAutofont()));
									}

									if (isAutofit) {
										int fitSize = mgCell.getAutofitFontSize(g, mgCell.getFontSize());
										mgCell.setFontSize(fitSize);
										int beforeWidth = mgCell.getTextWidth();
										int minwidth = mgCell.getMinTextWidth();
										boolean matched = false;

										while (!matched) {
											matched = mgCell.getAutofit(g, mgCell.getWidth(), mgCell.getHeight(), fitSize, true);

											if (!matched) { // 最低幅に達した場合
												if (beforeWidth <= minwidth) {
													// 初期値に戻す
													beforeWidth = 100;
													mgCell.setTextWidth(beforeWidth);
													// Fontサイズを1P下げてトライ
													fitSize--;
												} else {
													mgCell.setTextWidth(--beforeWidth);
												}
											}
										} // while
										mgCell.setFontSize(fitSize);
									} // Autofit

									// The pending cell already holds absolute coordinates, so it
									// is drawn with zero offsets.
									mgCell.drawAtPrint(g, 0, 0, zoom);

									// A new pending cell starts at this row, with the horizontal
									// offset and band top baked into its position.
									CellItem nwCell = (CellItem) targetItem.clone();
									nwCell.setStartPoint(new Point(nwCell.getStartXPos() + offset, this.headerOffset + topOffsetY));
									nwCell.setWidth(targetItem.getWidth());
									nwCell.setHeight(targetItem.getHeight());
									mergeCells.put(targetItem.getId(), nwCell); // 登録
								}
							} else {
								// The first occurrence of an id only registers a cell and draws
								// nothing yet.
								CellItem cellItem = (CellItem) targetItem.clone();
								cellItem.setStartPoint(new Point(cellItem.getStartXPos() + offset, this.headerOffset + topOffsetY));
								cellItem.setWidth(targetItem.getWidth());
								cellItem.setHeight(targetItem.getHeight());
								mergeCells.put(targetItem.getId(), cellItem);
							}
						} else {
							targetItem.drawAtPrint(g, this.offset, this.headerOffset + topOffsetY, zoom);
						}
					}
				}
			}

			if (!overflowed) {
				// draw footer items
				for (int i = 0; i < this.footerItems.size(); i++) {

					// Footer items are handled like the header items above, with clones keeping
					// the templates unchanged.
					ReportItem item = (ReportItem) this.footerItems.elementAt(i);
					if (adding) { // time to display
						if (!item.getType().equals("COMMONTEXT")
								&& !item.getType().equals("COMMONIMAGE")
								&& !item.getType().equals("ARGUMENT")) {
							if (isNumberName(item.getColumnName())) {
								String value = this.getValue(context, item.getColumnName());
								item.setValue(value);
							}
						} else {
							itemCloned = true;
							item = (ReportItem) item.clone();
						}

						// evaluating process
						FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());

						if ((item.getTextStyleExprInfo() != null)
								&& (item.getTextStyleExprInfo().size() > 0)) {
							if (!itemCloned) {
								itemCloned = true;
								item = (ReportItem) item.clone();
							}
							item.addTextStyle(this);
						}

						boolean isAutofit = item.getIsAutoFit();

						if (item.getAutofont() > 0 && !isAutofit) {
							item = (ReportItem) item.clone();
							item.setFontSize(item.getAdjustFontSize(g, item.getAutofont()));
						}

						if (isAutofit) {
							int fitSize = item.getAutofitFontSize(g, item.getFontSize());
							int beforeWidth = 100;
							if (!itemCloned) {
								itemCloned = true;
								item = (ReportItem) item.clone();
							}
							item.setTextSpace(0);
							int minwidth = item.getMinTextWidth();
							boolean matched = false;

							while (!matched) {
								matched = item.getAutofit(g, item.getWidth(), item.getHeight(), fitSize, true);

								if (!matched) { // 最低幅に達した場合
									if (beforeWidth <= minwidth) {
										// 初期値に戻す
										beforeWidth = 100;
										item.setTextWidth(beforeWidth);
										// Fontサイズを1P下げてトライ
										fitSize--;
									} else {
										item.setTextWidth(--beforeWidth);
									}
								}
							} // while

							item.setFontSize(fitSize);
						} // Autofit

						item.drawAtPrint(g, this.offset, this.headerOffset + topOffsetY, zoom);
					}
				}
			}
		}

		// After an overflow, the stored key-field items are prepared for the continuation.
		if (this.overflowed) {

			// refresh the items stored in the expandSpace
			Vector itms = this.expandSpace.getStoredItems(this.getSlot());

			// Only for detail bands drawn with adding set; the stored item with the key's column
			// name is found the same way as above.
			if (bandInfo.getType().equals("DA") && itms.size() > 0 && adding) {

				Vector flds = bandInfo.getKeyFields();
				for (int i = 0; i < flds.size(); i++) {

					ReportItem item = (ReportItem) itms.elementAt(0);

					for (int j = 0; j < itms.size(); j++) {
						item = (ReportItem) itms.elementAt(j);
						if (item.getColumnName().equals((String) flds.elementAt(i))) {
							break;
						}
					}

					// restore the value hidden as a repeated value
					if (item.getColumnName().length() > 0
							&& !this.expandSpace.isNewPage()
							&& this.expandSpace.getRepeatFlags().get(
									item.getColumnName()) != null
							&& this.expandSpace.getRepeatFlags().get(
									item.getColumnName()).equals("T")
							&& item.getValue().equals("")) {
						// A key value blanked as a repeat is put back from the space's last
						// values, unless a new page is already pending.
						item.setValue((String) this.expandSpace
								.getLastValues().get(
										item.getColumnName()));
					}
				}
			}

			// set flag
			this.expandSpace.setNewPage(true);
		} // if overflowed

		// Flags overridden by a header band are restored before the geometry is put back.
		if (toppage) {
			overflowed = keepOverflow;
			refreshValues = keepRefresh;
		}

		// Every item returns to the position and height it had before growth, so each call starts
		// from the designed layout.
		for (int i = 0; i < storedBounds[0]; i++) {
			this.getItem(i).setStartPoint(
					new Point(storedBounds[3 * i + 1], storedBounds[3 * i + 2]));
			this.getItem(i).setHeight(storedBounds[3 * i + 3]);
		}

		// restore items from the copy
		if (itemCopy != null && itemCopy.items != null) {
			// As in the early return, items are replaced by clones of the snapshot and the
			// expandable list is remapped by id.
			int idx = 0;
			this.items = new Vector();
			for (idx = 0; idx < itemCopy.items.size(); idx++) {
				this.items.add(((ReportItem) itemCopy.items.get(idx)).clone());
			}

			int size = this.expandableItems.size();
			ArrayList al = new ArrayList();
			for (int i = 0; i < size; i++) {
				ReportItem iv = (ReportItem) this.expandableItems.get(i);
				al.add(iv.getId());
			}

			this.expandableItems = new Vector();
			for (int i = 0; i < al.size(); i++) {
				Object o = al.get(i);
				ReportItem ri = this.findItem(o.toString());
				this.expandableItems.add(ri);
			}
		}

		if (itemCopy != null) {
			this.setHeight(itemCopy.getHeight());
			this.setWidth(itemCopy.getWidth());
		}
	}

	// draws the container expanding its items to the left
	public final void drawContent(RenderContext context, Graphics2D g,
			int relOffsetY, boolean adding, ExpandSpace space,
			double zoom, int yy, int baseY) {
		// Marks a header band, so the saved flags are restored before returning.
		boolean toppage = false;

		// set current space
		this.expandSpace = space;

		// extract offsets
		int relOffsetX = yy;
		// The yy argument serves as the horizontal offset, and baseY plus the container's y offset
		// as the vertical drawing position.
		int topOffsetY = baseY + getYOffset();
		// The band's right-hand reference for leftward growth; items are drawn at offset -
		// relOffsetX - width - 1.
		this.offset = relOffsetY - this.getTopOffset();

		// store necessary data
		boolean keepOverflow = this.overflowed;
		// Saved like in drawPage so a header band can restore them.
		boolean keepRefresh = this.refreshValues;

		// A root container draws every item once, with no growth, clipping or storing.
		if (this.expandSpace == null) {
			// draw all items
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);
				if (item.getType().equals("COMMONTEXT")
						|| item.getType().equals("COMMONIMAGE")
						|| item.getType().equals("ARGUMENT")) {
					item = (ReportItem) item.clone();
				}
				FormulaEngine.evaluate(context, this, item);
				if (adding) { // display at last
					item.drawAtPrint(g,
							this.offset - relOffsetX - this.getWidth() - 1,
							topOffsetY, zoom);
				}
			}

			return;
		} // container is root

		// draw band related space.
		BandInfo bandInfo = null;
		if (this.expandSpace instanceof GroupSpace) {
			bandInfo = ((GroupSpace) this.expandSpace).getBand(getSlot());
		} else if (this.expandSpace instanceof PageSpace) {
			bandInfo = ((PageSpace) this.expandSpace).getBand(getSlot());
		}

		// header bands are always refreshed
		if (bandInfo.getType().equals("DH")
				|| ((bandInfo.getType().length() > 2 && bandInfo.getType().substring(0, 2)
						.equals("GH")))) { 
			
			// Unlike drawPage, any "DH" band or "GH"-prefixed band longer than two characters
			// resets the flags, without the expand/background condition.
			toppage = true;
			this.overflowed = false;
			this.refreshValues = true;
		}

		// store band info and items
		BandInfo oriBandInfo = (BandInfo) bandInfo.clone();
		// The band and the items are copied so a negative shift or the end of the call can revert
		// widths and positions.
		ItemContainer itemCopy = (ItemContainer) this.clone();

		bandInfo.getHeight();

		int shiftSize = 0;

		if (!this.overflowed) {
			for (int i = 0; i < this.getItemCount(); i++) {
				ReportItem item = this.getItem(i);

				// Items that name a column and have a font get their current value.
				if ((item.getColumnName().length() > 0)
						&& item.getFont() != null) { // numeric item
					String value = this.getValue(context, item.getColumnName());
					item.setValue(value);
				}

				// For COMMONTEXT, COMMONIMAGE and ARGUMENT items, the band evaluation below works
				// on a clone.
				if (item.getType().equals("COMMONTEXT")
						|| item.getType().equals("COMMONIMAGE")
						|| item.getType().equals("ARGUMENT")) {
					item = (ReportItem) item.clone();
				}

				if (item.getAutosize()) {
					FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());
				}
			}

			this.refreshValues = true;
		} else { // overflowed

			// replace the items by copies
			Vector lastItems = this.expandSpace.getStoredItems(this.getSlot());
			// A continuation replaces the first stored-count items with clones of themselves;
			// unlike drawPage, stored values are not copied back.
			for (int i = 0; i < lastItems.size(); i++) {
				ReportItem item = this.getItem(i);
				this.items.set(i, item.clone());
			}

			this.refreshValues = false;
		}
		this.overflowed = false;

		int relHeightPrint = 0;
		int shiftLimit = 0;
		// shiftLimit is the horizontal room: the RowSpace's limit, or for a PageSpace the distance
		// from the band's right reference to the page's base offset.
		if (this.expandSpace instanceof RowSpace) {
			shiftLimit = ((RowSpace) this.expandSpace).getHorizontalLimit();
		} else if (this.expandSpace instanceof PageSpace) {
			shiftLimit = relOffsetY - this.getTopOffset() - ((PageSpace) this.expandSpace).getBaseOffset();
		}
		// minX is the leftmost x allowed. Example: offset 800, top offset 0, base offset 200 give
		// a limit of 600 and minX 200.
		int minX = relOffsetY - this.getTopOffset() - shiftLimit;

		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = this.getItem(i);

			if (item.getAutosize()) {
				if (item.getLoad() && item.getHtmlCodeProc()) {
					item.setLoad(false);
					HtmlLayouter htmlLayouter = new HtmlLayouter();
					int borderTop = item.getLineThickness("T");
					int borderBottom = item.getLineThickness("B");
					int borderLeft = item.getLineThickness("L");
					int borderRight = item.getLineThickness("R");
					int tM = item.getTopMargin();
					int bM = item.getBottomMargin();
					int lM = item.getLeftMargin();
					int rM = item.getRightMargin();
					String fontFamily = item.getFontName();
					int fontStyle = item.getFontStyle();
					int fontSize = item.getFontSize();

					Vector result = htmlLayouter.layout(
							g,
							item.getValue(),
							(item.getStartPoint().x + this.offset) / zoom,
							relOffsetX, item.getWidth(),
							item.getHeight(), borderTop,
							borderBottom, borderLeft, borderRight, tM, bM, lM, rM, fontFamily, fontStyle, fontSize, zoom);

					item.setValueHtml((Vector) result.elementAt(0));
					item.setValueTable((Vector) result.elementAt(1));
					item.setBodybgcolor((Color) result.elementAt(2));
				}

				// Growth is measured as the item's vertical expansion but applied leftwards
				// through shiftLeft.
				if (item.getExpandspaceVertical(g) > 0) {
					shiftSize = item.getExpandspaceVertical(g);
					// Example: offset 800, relOffsetX 0, size 100, no growth yet, shift 650, minX
					// 200: 800 - 100 - 650 = 50 is below 200, so the shift becomes 800 - 100 - 200
					// = 500 and the band overflows.
					if (this.offset - relOffsetX
							- (this.getTopOffset() + this.getHeight() + relHeightPrint)
							- shiftSize < minX) {
						shiftSize = this.offset - relOffsetX
								- (this.getTopOffset() + this.getHeight() + relHeightPrint)
								- minX;
						this.overflowed = true;
					}

					this.shiftLeft(item, shiftSize);
					relHeightPrint += shiftSize;
				}
			}
		}

		// The band only grows here.
		if ((this.getTopOffset() + this.getHeight() + relHeightPrint) > bandInfo.getHeight()) {
			bandInfo.setHeight(this.getTopOffset() + this.getHeight()
					+ relHeightPrint);
		}

		int bandHeight = bandInfo.getHeight();
		// When the grown band still ends at or right of minX and no negative shift occurred, the
		// items are drawn and the geometry is restored before returning.
		if (this.offset - relOffsetX - bandHeight >= minX && shiftSize >= 0) {
			if (adding || this.overflowed
					|| ((bandInfo.getType().length() > 2 && bandInfo.getType().substring(0, 2)
							.equals("GH")))) { 

				Vector storeItems = new Vector();
				for (int i = 0; i < this.getItemCount(); i++) {
					ReportItem item = this.getItem(i);
					// Values are refreshed only on a fresh band; common-type and autofont items
					// are evaluated in clones, which then stand for the original in storeItems.
					if (this.refreshValues) {
						if ((item.getColumnName().length() > 0)
								&& item.getColumnInfo().length() > 0) {
							try {
								String value = this.getValue(context, item.getColumnName());
								item.setValue(value);
							} catch (Exception e) {
								item.setValue("");
							}
						}
						if (!item.getAutosize()) {
							if (item.getType().equals("COMMONTEXT")
									|| item.getType().equals("COMMONIMAGE")
									|| item.getType().equals("ARGUMENT")) {
								item = (ReportItem) item.clone();
							}

							if (item.getAutofont() > 0) {
								item = (ReportItem) item.clone();
								item.setFontSize(item.getAdjustFontSize(g, item.getAutofont()));
							}

							// evaluating process
							FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());
						}
					}
					storeItems.add(item);

					if (this.overflowed) {
						// add items to expandSpace
						this.expandSpace.storeItems(this.getSlot(), storeItems);
					}
				}

				// Same key-field tracking as in drawPage, so repeated key values in detail rows
				// can be blanked.
				if (bandInfo.getType().equals("DA") && this.getItemCount() > 0 && adding) {
					Vector flds = bandInfo.getKeyFields();
					for (int i = 0; i < flds.size(); i++) {
						ReportItem itm = (ReportItem) storeItems.elementAt(0);
						for (int j = 0; j < this.getItemCount(); j++) {
							itm = (ReportItem) storeItems.elementAt(j);
							if (itm.getColumnName().equals((String) flds.elementAt(i))) {
								break;
							}
						}
						if (itm.getColumnName().length() > 0) {
							trackValue(itm, this.expandSpace);
						}
					}
				}

				for (int i = 0; i < storeItems.size(); i++) {
					ReportItem targetItem = (ReportItem) storeItems.elementAt(i);
					// Autosize items always go through the chained draw; other items are drawn
					// only when adding.
					if (targetItem.getAutosize()) {
						targetItem.drawAtPrintChained(g,
								this.offset - relOffsetX - this.getWidth() - 1,
								topOffsetY, adding, zoom);
					} else if (adding) {
						targetItem.drawAtPrint(g,
								this.offset - relOffsetX - this.getWidth() - 1,
								topOffsetY, zoom);
					}
				}
			}

			if (toppage) {
				this.overflowed = keepOverflow;
				this.refreshValues = keepRefresh;
			}

			// Positions and widths come back from the copy; heights are not touched here.
			for (int i = 0; i < itemCopy.getItemCount(); i++) {
				ReportItem item = itemCopy.getItem(i);
				this.getItem(i).setStartPoint(item.getStartPoint());
				this.getItem(i).setWidth(item.getWidth());
			}
			return;
		}

		// A negative shift means the band started past the limit: band height and item geometry
		// are reverted before storing.
		if (shiftSize < 0) {

			// revert original band info and items
			bandInfo.setHeight(oriBandInfo.getHeight());
			for (int i = 0; i < itemCopy.getItemCount(); i++) {
				ReportItem item = itemCopy.getItem(i);
				this.getItem(i).setWidth(item.getWidth());
				this.getItem(i).setStartPoint(item.getStartPoint());
			}
		}

		if (toppage) {
			this.overflowed = keepOverflow;
			this.refreshValues = keepRefresh;
		}

		// store items values to expandSpace for backtracking previous
		// item values
		Vector storeItems = new Vector();
		// The band does not fit: items are stored for the next call and nothing is drawn.
		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = this.getItem(i);
			if (this.refreshValues) {
				if ((item.getColumnName().length() > 0)
						&& item.getColumnInfo().length() > 0) {
					try {
						String value = this.getValue(context, item.getColumnName());
						item.setValue(value);
					} catch (Exception e) {
						item.setValue("");
					}
				}
				if (!item.getAutosize()) {
					FormulaEngine.evaluateInBand(context, this, item, bandInfo.getType());
				}
			}
			storeItems.add(item);

			if (this.overflowed) {
				// add items to expandSpace
				this.expandSpace.storeItems(this.getSlot(), storeItems);
			}
		}

		// restore original positions and widths of items
		for (int i = 0; i < itemCopy.getItemCount(); i++) {
			// Item geometry is reset to the copy for the next call.
			ReportItem item = itemCopy.getItem(i);
			this.getItem(i).setStartPoint(item.getStartPoint());
			this.getItem(i).setWidth(item.getWidth());
		}
	} // drawContent

	public final int getOffset() {
		// Adds the parent space's x offset for group, page and block spaces; any other parent uses
		// the base offset alone.
		if (this.getParent() instanceof GroupSpace) {
			return this.getBaseOffset() + ((GroupSpace) this.getParent()).getXOffset();
		} else if (this.getParent() instanceof PageSpace) {
			return this.getBaseOffset() + ((PageSpace) this.getParent()).getXOffset();
		} else if (this.getParent() instanceof BlockSpace) {
			return this.getBaseOffset() + ((BlockSpace) this.getParent()).getXOffset();
		} else {
			return this.getBaseOffset();
		}
	}

	@Override
	public final void loadMetaValues(RenderContext context) {
		// Only METACOLUMN header and footer items are looked up, by their sql id and column name;
		// detail items are left as they are.
		for (int i = 0; i < headerSize(); i++) {
			ReportItem item = getHeader(i);
			if (item.getType().equals("METACOLUMN")) {
				String orgValue = new MetaColumnLookup().lookup(context, item.getSqlid(), item.getColumnName()).toString();
				item.setOrgValue(orgValue);
			}
		}

		for (int i = 0; i < footerSize(); i++) {
			ReportItem item = getFooter(i);
			if (item.getType().equals("METACOLUMN")) {
				String orgValue = new MetaColumnLookup().lookup(context, item.getSqlid(), item.getColumnName()).toString();
				item.setOrgValue(orgValue);
			}
		}
	}

	/*
	 * tracks repeated values of the key fields and clears a value that
	 * repeats the previous one
	 */
	public final void trackValue(ReportItem item,
			ExpandSpace exspace) {
		Vector flds = null;
		// Key fields come from the space's detail band; other space kinds leave flds null.
		if (exspace instanceof GroupSpace) {
			flds = ((GroupSpace) exspace).getBandByType("DA").getKeyFields();
		} else if (exspace instanceof PageSpace) {
			flds = ((PageSpace) exspace).getBandByType("DA").getKeyFields();
		}
		// Flag "T" means the value repeats the last value of the same column; a missing last value
		// counts as "F".
		if (flds.contains(item.getColumnName())) {
			if ((((String) exspace.getLastValues().get(
					item.getColumnName())) != null)) {
				if (((String) exspace.getLastValues().get(
						item.getColumnName())).equals(item.getValue())) {
					exspace
							.getRepeatFlags().put(
									item.getColumnName(), "T");
				} else {
					exspace
							.getRepeatFlags().put(
									item.getColumnName(), "F");
				}
			} else {
				exspace
						.getRepeatFlags().put(item.getColumnName(),
								"F");
			}
			exspace.getLastValues().put(item.getColumnName(),
					item.getValue());
			// On a new page the first key field is forced to "F", so the first row on a page shows
			// all its keys.
			if (exspace.isNewPage()) {
				if (flds.size() > 0) {
					exspace.getRepeatFlags().put(flds
							.elementAt(0), "F");
				}
				exspace.setNewPage(false);
			}
		}

		if (flds.contains(item.getColumnName())) {
			// Walks the key fields in order: a value is blanked only when its own flag is "T" and
			// no earlier key field has "F".
			for (int i = 0; i < flds.size(); i++) {
				if (((String) flds.elementAt(i)).equals(item
						.getColumnName())) {
					if ((((String) exspace
							.getRepeatFlags().get(item.getColumnName()))
							.equals("T"))) {
						item.setValue("");
					}
					break;
				} else {
					// Example with keys [dept, team]: rows (X,A), (X,B), (Y,B): row 2 blanks dept;
					// row 3 shows dept (F) and also team, since the walk stops at dept.
					if (((String) exspace
							.getRepeatFlags().get(flds.elementAt(i)))
							.equals("F")) {
						break;
					}
				}
			}
		}
	}

	@Override
	public final ReportItem getItemById(String id) {

		// specifying search length
		int srchBgn, srchLmt;
		srchBgn = 0;
		srchLmt = items.size();

		ReportItem targetItem = null;

		// iterate search
		for (int i = srchBgn; i < srchLmt; i++) {
			ReportItem item = (ReportItem) items.elementAt(i);
			// Case-insensitive and first match wins, unlike findItem, which compares ids exactly.
			if (item.getId().equalsIgnoreCase(id)) {
				targetItem = item;
				break;
			}
		}

		return targetItem;
	}

	// bounding rectangle of the given items
	public final Rectangle2D.Double boundsOf(Vector trgvec) {
		// Returns the smallest rectangle around the given items, or null on any exception.
		Rectangle2D.Double rec2 = null;

		try {
			// Starting values come from the container size, so an empty vector gives (width,
			// height, -width, -height).
			int minX = this.getWidth();
			int minY = this.getHeight();
			int maxX = 0;
			int maxY = 0;

			for (int i = 0; i < trgvec.size(); i++) {
				ReportItem item = (ReportItem) trgvec.elementAt(i);
				int left = item.getStartXPos();
				int top = item.getStartYPos();
				int right = item.getEndXPos();
				int bottom = item.getEndYPos();

				if (minX > left) {
					minX = left;
				}
				if (minY > top) {
					minY = top;
				}
				if (maxX < right) {
					maxX = right;
				}
				if (maxY < bottom) {
					maxY = bottom;
				}
			}

			// Example: items (10,20)-(60,40) and (60,20)-(120,40) give (10, 20, 110, 20).
			rec2 = new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
		} catch (Exception e) {
			rec2 = null;
		}

		return rec2;
	}

	/**
	 * Tells whether the items fill whole rows, whole columns or both.
	 *
	 * @param container
	 */
	public final String fitMode(Vector container) {
		// Returns "ROWCOLUMN", "ROW", "COLUMN" or "NONE"; an exception keeps the mode reached so
		// far, which is "NONE" when the bounds are null.
		String mode = "NONE";
		try {

			Rectangle2D.Double rec2 = boundsOf(container);

			final int width = (int) rec2.getWidth();
			final int height = (int) rec2.getHeight();

			// A match on both sides returns at once, without the overlap check below.
			if ((width == this.getWidth()) && (height == this.getHeight())) {
				return "ROWCOLUMN";
			} else if ((width == this.getWidth())) {
				mode = "ROW";
			} else if ((height == this.getHeight())) {
				mode = "COLUMN";
			} else {
				return mode;
			}

			// The items must be the only ones overlapping their bounds; any other item overlapping
			// the band gives "NONE", so a delete never cuts through an unrelated item.
			Vector items = this.itemsIntersecting(rec2);
			if (items.size() != container.size()) {
				mode = "NONE";
			}
		} catch (Exception e) {
		}

		return mode;
	}

	/**
	 * 行削除実行
	 *
	 * @param container
	 */
	public final void shrinkRows(Vector container) {

		// Expects items that fill whole rows, as checked by fitMode, so nothing partly overlaps
		// the removed band.
		Rectangle2D.Double rec2 = boundsOf(container);

		final Vector vecBelows = this.itemsBelowRect(rec2);

		// Example: a row at y=20 with h=20 moves every item starting at 40 or lower up by 20, and
		// a 100-high container becomes 80.
		final int deltaH = (int) rec2.height;
		for (int i = 0; i < vecBelows.size(); i++) {
			final ReportItem item = (ReportItem) vecBelows.elementAt(i);
			final int srcItemStartPointX = item.getStartPoint().x;
			final int srcItemStartPointY = item.getStartPoint().y;
			final Point newStart = new Point(srcItemStartPointX, srcItemStartPointY
					- deltaH);
			final Point newEnd = new Point(srcItemStartPointX
					+ item.getWidth(), srcItemStartPointY + item.getHeight()
					- deltaH);
			item.setStartPoint(newStart);
			item.setEndPoint(newEnd);
		}

		// The row's items are removed from the live list by equality.
		for (int i = 0; i < container.size(); i++) {
			final ReportItem item = (ReportItem) container.elementAt(i);
			this.items.removeElement(item);
		}

		this.setHeight(this.getHeight() - deltaH);
	}

	/**
	 * 列削除実行
	 *
	 * @param container
	 */
	public final void shrinkColumns(final Vector container) {

		final Rectangle2D.Double rec2 = this.boundsOf(container);

		final int deltaW = (int) rec2.width;
		// The column version: items starting at or right of the band's right edge move left by its
		// width, and the container narrows by the same amount.
		final Vector vecColumnsRight = this.itemsRightOfRect(rec2);
		for (int i = 0; i < vecColumnsRight.size(); i++) {
			final ReportItem item = (ReportItem) vecColumnsRight.elementAt(i);
			final int srcItemStartPointX = item.getStartPoint().x;
			final int srcItemStartPointY = item.getStartPoint().y;
			final Point newStart = new Point(srcItemStartPointX - deltaW,
					srcItemStartPointY);
			final Point newEnd = new Point(srcItemStartPointX + item.getWidth() - deltaW,
					srcItemStartPointY + item.getHeight());
			item.setStartPoint(newStart);
			item.setEndPoint(newEnd);
		}

		for (int i = 0; i < container.size(); i++) {
			final ReportItem item = (ReportItem) container.elementAt(i);
			this.items.remove(item);
		}

		this.setWidth(this.getWidth() - deltaW);
	}

	/**
	 * 直下のカラムを取得
	 *
	 * @param rect
	 * @return
	 */
	public final Vector itemsBelowRect(final Rectangle2D.Double rect) {
		Vector vec = new Vector();
		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = getItem(i);
			// Only items starting at or below the rectangle's bottom count; items that cross it
			// are not included.
			if ((item.getStartPoint().y >= (rect.y + rect.height))) {
				vec.add(item);
			}
		}
		return vec;
	}

	/**
	 * 直右のカラムを取得
	 *
	 * @param rect
	 * @return
	 */
	public final Vector itemsRightOfRect(final Rectangle2D.Double rect) {
		final Vector vec = new Vector();
		for (int i = 0; i < this.getItemCount(); i++) {
			final ReportItem item = getItem(i);
			if ((item.getStartPoint().x >= (rect.x + rect.width))) {
				vec.add(item);
			}
		}
		return vec;
	}

	/**
	 * @param rule
	 * @return
	 */
	public final boolean containsBinding(final AutofitRule rule) {
		// Membership uses AutofitRule.equals.
		boolean flg = false;
		AutofitRule itm;
		for (int i = 0; i < bindings.size(); i++) {
			itm = (AutofitRule) bindings.elementAt(i);
			if (itm.equals(rule)) {
				flg = true;
				break;
			}
		}

		return flg;
	}

	/**
	 * removes the rules sharing an item id with the given rule
	 *
	 * @param rule
	 */
	public final void removeMatchingBindings(final AutofitRule rule) {

		// Any stored rule sharing at least one item id with the given rule is removed.
		final String[] toKeys = rule.getItemIds();

		String[] formerKeys;
		AutofitRule itm;

		for (int i = 0; i < bindings.size(); i++) {

			itm = (AutofitRule) bindings.elementAt(i);
			formerKeys = itm.getItemIds();

			boolean adapted = false;
			for (int j = 0; j < formerKeys.length; j++) {

				final String key = formerKeys[j];

				for (int k = 0; k < toKeys.length; k++) {

					// 名称一致
					if (toKeys[k].equals(key)) {
						adapted = true;
						break;
					}
				}

				if (adapted) {
					this.removeBinding(itm);
					// Steps back one index, because removal shifts the next rule into the current
					// position.
					i--;
					break;
				}
			}
		}

		itm = null;
	}

	/**
	 * @param rule
	 */
	public final void removeBinding(final AutofitRule rule) {
		// Removes the first stored rule equal to the given one.
		if (bindings != null) {
			if (containsBinding(rule)) {
				bindings.removeElement(rule);
			}
		}
	}

	/**
	 * @param rule
	 */
	public final void addBinding(final AutofitRule rule) {
		if (bindings != null) {
			// A rule equal to a stored one is ignored; otherwise rules sharing its item ids are
			// dropped first, so no two rules added here share an item id.
			if (!containsBinding(rule)) {
				removeMatchingBindings(rule);
				bindings.addElement(rule);
			}
		} else {
			bindings = new Vector();
			bindings.addElement(rule);
		}
	}

	/**
	 * deletes the rows or columns of the rule's items when its condition holds
	 * @param rule
	 */
	public final void applyRule(final RenderContext context, final AutofitRule rule) {

		final String actionValue = rule.getAction();
		final String conditionValue = rule.getCondition();
		final String[]  fields = rule.getItemIds();

		// Despite the name, this looks up detail items by id.
		final Vector items = this.headerItemsFor(fields);

		// A null or empty condition means the rule never acts.
		if (conditionValue != null && !conditionValue.equals("")) {

			if (FormulaEngine.evaluateCondition ( context, this, conditionValue ).equalsIgnoreCase("true")) {

				// Every id of the rule must resolve to an item; otherwise nothing is deleted.
				if (items.size() != fields.length) {
					return;
				}

				final String mode = fitMode(items);

				// "rowdelete" needs a row or full fit, and "coldelete" a column or full fit; other
				// combinations do nothing.
				if (mode.equals("NONE")) {
					return;
				} else if (actionValue.equals("rowdelete")
						&& ((mode.equals("ROW")) || (mode.equals("ROWCOLUMN")))) {
					shrinkRows(items);
				} else if (actionValue.equals("coldelete")
						&& ((mode.equals("COLUMN")) || (mode.equals("ROWCOLUMN")))) {
					shrinkColumns(items);
				}
			}
		}
	}

	/**
	 * 名称に対するItemを全て取得する
	 *
	 * @param names
	 * @return
	 */
	public final Vector headerItemsFor(final String[] names) {
		final Vector ret = new Vector();
		// Null or empty input gives an empty vector; unknown ids are skipped, so the result can be
		// shorter than the input.
		if ((names == null) || (names.length <= 0)) {
			return ret;
		}

		for (int i = 0; i < names.length; i++) {
			final String name = names[i];

			final ReportItem item = this.findItem(name);
			if (item != null) {
				ret.addElement(item);
			}
		}

		return ret;
	}

	public final ReportItem findItem(final String fixId) {
		ReportItem ret = null;

		// リスト走査
		for (int i = 0; i < this.getItemCount(); i++) {
			final ReportItem item = this.getItem(i);
			// Exact, case-sensitive id match; the first match wins, and null is returned when none
			// is found.
			if (item.getId().equals(fixId)) {
				ret = item;
				break;
			}
		}

		return ret;
	}

	public final boolean isEndPoint() {
		return endPoint;
	}

	public final void setEndPoint(boolean endPoint) {
		this.endPoint = endPoint;
	}

	// expandable only inside a group band without overlap and with a single row
	public final boolean canExpand() {

		boolean flg = false;

		LayoutNode container = this.getParent();

		// Only a container whose parent is a GroupSpace can expand; any other parent gives false.
		if (container instanceof GroupSpace) {
			BandInfo info = ((GroupSpace) container).getBand(this.getSlot());

			// A band with overlap or more than one row is not allowed to expand.
			if (info.getOverlap() > 0) {
				return flg;
			}

			if (info.getRowCount() > 1) {
				return flg;
			}

			flg = true;
		}
		return flg;
	}

	/**
	 * @return
	 */
	public final boolean isBackground() {
		return this.background;
	}

	/**
	 * @param background
	 */
	public final void setBackground(boolean background) {
		this.background = background;
	}

	/**
	 * 指定動作において印刷可能なアイテムが1行以上存在するか判定
	 *
	 * @param limitHeight
	 */
	public final boolean canFitHeight(int limitHeight) {

		boolean canFit = true;

		// Answers true without measuring when the page has not changed or the room is negative.
		if(!pageChanged){
			return canFit;
		}

		if (limitHeight < 0) {
			return canFit;
		}

		// height of the lowest item starting at the top
		int dispRows = 0;

		ReportItem item = null;
		for (int i = 0; i < this.getItemCount(); i++) {

			item = this.getItem(i);

			if (item.getHeight() > 0) {

				// Finds the shortest visible item starting at the top, taken as the height of the
				// first row.
				if (item.getStartYPos() == 0) {
					if (dispRows == 0) {
						dispRows = item.getHeight();
					} else if (dispRows > item.getHeight()) {
						dispRows = item.getHeight();
					}
				}
			}
		}

		// 判定
		if (dispRows > limitHeight) {
			// Example: top items 20 and 35 high with a room of 15: the first row needs 20, so it
			// does not fit. With no top items, dispRows stays 0 and the answer is true.
			canFit = false;
		}

		return canFit;
	}

	/**
	 * @return
	 */
	public final boolean isShrinkByRow() {
		return shrinkByRow;
	}

	/**
	 * @param shrinkByRow
	 */
	public final void setShrinkByRow(boolean shrinkByRow) {
		this.shrinkByRow = shrinkByRow;
	}

	public final Vector getBindings() {
		return bindings;
	}

	// clips the items at the given height
	public final void clipAtHeight(int height) {

		// Items are handled from the lowest bottom upwards, so moving a row does not change items
		// that are still to be examined.
		Vector vec = this.sortedByBottom();

		int ftPosY = 0;
		ftPosY = height;

		ReportItem item;
		for (int i = 0; i < vec.size(); i++) {

			item = (ReportItem) vec.get(i);

			// Items starting at or below the limit collapse to zero height, along with the rest of
			// their row.
			if (item.getStartYPos() >= ftPosY) {

				// item completely below the limit
				moveItems(item, -(item.getHeight()));

			} else if ((item.getStartYPos() < ftPosY) && (item.getEndYPos() > ftPosY)) {

				// item crossing the limit
				if ( this.shrinkByRow ) {
					
					// Row-by-row mode trims a top-row item taller than the limit to the limit and
					// removes any other crossing item completely.
					if ((item.getStartYPos() == 0) && (item.getHeight() > ftPosY)) {
						moveItems(item, -(item.getEndYPos() - ftPosY));
					} 
					else
					{
						moveItems(item, -(item.getHeight()));
					}
					
				} else if (item.getIsPageSkip()) {

					// A page-skip item is trimmed at the limit if one line (font size plus top and
					// bottom margins) fits above it, and removed otherwise. Example: start 80,
					// font 10, margins 2 and 2, limit 100: 94 fits.
					if ((item.getStartYPos() + item.getFontSize()
							+ item.getTopMargin() + item.getBottomMargin()) <= ftPosY) {
						moveItems(item, -(item.getEndYPos() - ftPosY));
					} else {
						moveItems(item, -(item.getHeight()));
					}
				} else {
					// Other crossing items are cut so they end exactly at the limit.
					moveItems(item, -(item.getEndYPos() - ftPosY));
				}

			} else if (((item.getEndYPos() < ftPosY)
					|| (!item.getAutosize() && (item.getHeight() == item.getOrgHeight()) && (item
									.getEndYPos() == ftPosY))
					|| (item.getAutosize() && ((item.getOrgHeight() + item.expandSpace) == item.getHeight())))
					&& !this.isExpandable(item.getId()) && item.getHeight() != 0) {

				// Items that end above the limit, end on it at full size, or are autosize items at
				// full growth, are candidates for the expandable list.
				boolean flg = true;

				if (item.getEndYPos() == ftPosY) {

					// An item ending on the limit qualifies only if no item in its row, probed
					// with a one-unit strip at its top, crosses the limit or is still short of its
					// full growth.
					Vector trg = this
							.itemsIntersecting(new Rectangle2D.Double(0, item
									.getStartYPos(), this.getWidth(), 1));
					for (int i2 = 0; i2 < trg.size(); i2++) {
						ReportItem itemsub = (ReportItem) trg.get(i2);
						if ((itemsub.getEndYPos() > ftPosY)
								|| ((itemsub.getOrgHeight() + itemsub.expandSpace) > itemsub
										.getHeight())) {
							flg = false;
							break;
						}
					}
				}

				if (flg) {
					this.expandableItems.addElement(item);
				}
			}
		}
	}

	/**
	 * @param expandY
	 */
	public final void collectExpandable(int expandY) {

		// Items ending above expandY that are not yet marked are added, in lowest-bottom-first
		// order.
		Vector vec = this.sortedByBottom();

		ReportItem item;
		for (int i = 0; i < vec.size(); i++) {

			item = (ReportItem) vec.get(i);

			if (item.getEndYPos() < expandY) {

				if (!this.isExpandable(item.getId())) {
					expandableItems.addElement(item);
				}
			}
		}
	}

	/**
	 * items sorted by bottom, lowest first
	 * @return
	 */
	public final Vector sortedByBottom() {
		Vector vec = new Vector();

		int c = 0;

		ReportItem targetItem;
		for (int i = 0; i < this.getItemCount(); i++) {
			targetItem = this.getItem(i);
			c = vec.size();
			if (c == 0) {
				vec.addElement(targetItem);
				continue;
			}

			for (int j = 0; j < c; j++) {

				ReportItem current = (ReportItem) vec.elementAt(j);
				// Insertion sort by bottom, lowest on the page first; equal bottoms put the
				// shorter item first. Example: A(bottom 100, h 20), B(100, 50), C(80, 10) give A,
				// B, C.
				if (targetItem.getStartYPos() + targetItem.getHeight() > current
						.getStartYPos()
						+ current.getHeight()
						|| ((targetItem.getStartYPos() + targetItem
						.getHeight()) == (current.getStartYPos() + current.getHeight()))
						&& (targetItem.getHeight() < current.getHeight())) {
					vec.insertElementAt(targetItem, j);
					break;
				}

				// Reaching the last position without an insert appends the item.
				if (j == (vec.size() - 1)) {
					vec.addElement(targetItem);
				}
			}
		}

		return vec;
	}

	/**
	 * @param id
	 * @return
	 */
	public final boolean isExpandable(final String id) {

		boolean flg = false;

		ReportItem searchingItem;
		for (int i = 0; i < this.expandableItems.size(); i++) {
			searchingItem = (ReportItem) this.expandableItems.elementAt(i);
			// Compared by id, so it still matches after the items are replaced by clones.
			if (id.equals(searchingItem.getId())) {
				flg = true;
				break;
			}
		}
		searchingItem = null;
		return flg;
	}

	// true when no other item adjoins the item at its left or right
	public final boolean isSingleColumn(ReportItem item) {

		boolean isSingle = true;

		// One neighbour on a side is still allowed; only two or more items touching the left or
		// right strip make this false.
		Vector v1 = this.adjacentItems(item, "W");
		if (v1.size() > 1) {
			return isSingle = false;
		}

		Vector v2 = this.adjacentItems(item, "E");
		if (v2.size() > 1) {
			return isSingle = false;
		}

		return isSingle;
	}

	/**
	 * appends the horizontal bounds of all items
	 * @param context
	 * @param offsetX
	 * @param offsetY
	 * @param bounds
	 * @return
	 */
	@Override
	public final int[] collectBounds(RenderContext context, int offsetX, int offsetY, int[] bounds) {
		int[] rets = bounds;
		// The offsetY argument is added to the horizontal positions; offsetX is not read.
		int base = this.getOffset() + offsetY;
		for (int i = 0; i < this.headerSize(); i++) {
			ReportItem item = (ReportItem) this.getHeader(i);

			int[] tmps = rets;
			// The array grows by two slots per item and receives that item's left and right x; the
			// array passed in is not written to. Example: empty input, x=10, w=30, offset 5 gives
			// [15, 45].
			rets = new int[tmps.length + 2];
			System.arraycopy(tmps, 0, rets, 0, tmps.length);
			rets[tmps.length] = item.getStartPoint().x + base;
			rets[tmps.length + 1] = item.getStartPoint().x + base + item.getWidth();
		}

		for (int i = 0; i < this.getItemCount(); i++) {
			ReportItem item = (ReportItem) this.getItem(i);

			int[] tmps = rets;
			rets = new int[tmps.length + 2];
			System.arraycopy(tmps, 0, rets, 0, tmps.length);
			rets[tmps.length] = item.getStartPoint().x + base;
			rets[tmps.length + 1] = item.getStartPoint().x + base + item.getWidth();
		}

		for (int i = 0; i < this.footerSize(); i++) {
			ReportItem item = (ReportItem) this.getFooter(i);

			int[] tmps = rets;
			rets = new int[tmps.length + 2];
			System.arraycopy(tmps, 0, rets, 0, tmps.length);
			rets[tmps.length] = item.getStartPoint().x + base;
			rets[tmps.length + 1] = item.getStartPoint().x + base + item.getWidth();
		}

		return rets;
	}
	
	
	/**
	 * The container is not splittable when it uses a background, has rules
	 * or contains autosize items.
	*/
	@Override
	public final void checkSplittable() {

		this.splittable = true;
		
		// Background containers, containers with rules, and containers with any autosize item in
		// any of the three lists cannot be split; all others can.
		if ( this.background ) {
			this.splittable = false;
			return;
		}

		if ( this.bindings != null && this.bindings.size() > 0 ) {
			this.splittable = false;
			return;
		}

		for ( int i = 0; i < this.items.size(); i ++ )
		{
			if ( ((ReportItem)this.items.get(i)).getAutosize() )
			{
				this.splittable = false;
				return;
			}
		}

		for ( int i = 0; i < this.headerItems.size(); i ++ )
		{
			if ( ((ReportItem)this.headerItems.get(i)).getAutosize() )
			{
				this.splittable = false;
				return;
			}
		}

		for ( int i = 0; i < this.footerItems.size(); i ++ )
		{
			if ( ((ReportItem)this.footerItems.get(i)).getAutosize() )
			{
				this.splittable = false;
				return;
			}
		}
	}


}
