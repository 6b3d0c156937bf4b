package app.report.layout;

import java.util.Hashtable;
import java.util.Vector;

import app.chart.element.PropertyEvaluator;

import render.BandInfo;
import render.RenderContext;
import render.ValueRef;

/**
 * A space bands are laid out in: its bands by slot, the item state stored at an overflow for the
 * continuation on the next page, and the repeat-suppression state of the detail band's key
 * fields. Its value lookups answer the formulas of the bands inside it.
 */
public abstract class ExpandSpace extends LayoutNode {

	private Vector bands = new Vector();
	private Hashtable storedItems = new Hashtable();
	private Hashtable repeatFlags = new Hashtable();
	private Hashtable lastValues = new Hashtable();
	private boolean newPage = false;
	private int originY;

	public ExpandSpace(String id, String screen, int x, int y, int width, int height, int slot) {
		super(id, screen, x, y, width, height, slot);
	}

	/** Adds a band; its slot is its index. */
	public int addBand(BandInfo band) {
		bands.add(band);
		return bands.size() - 1;
	}

	/** The band of a slot. */
	public BandInfo getBand(int slot) {
		return (BandInfo) bands.get(slot);
	}

	/** The first band of the type, or null. */
	public BandInfo getBandByType(String type) {
		for (int i = 0; i < bands.size(); i++) {
			BandInfo band = (BandInfo) bands.get(i);
			if (band.getType().equals(type)) {
				return band;
			}
		}
		return null;
	}

	/** Items stored at the last overflow of the slot, or null. */
	public Vector getStoredItems(int slot) {
		return (Vector) storedItems.get(Integer.valueOf(slot));
	}

	public void storeItems(int slot, Vector items) {
		storedItems.put(Integer.valueOf(slot), items);
	}

	/** Absolute y where the space starts on the current page. */
	public int getOriginY() {
		return originY;
	}

	public void setOriginY(int originY) {
		this.originY = originY;
	}

	/** The next detail row starts a page. */
	public boolean isNewPage() {
		return newPage;
	}

	public void setNewPage(boolean newPage) {
		this.newPage = newPage;
	}

	/** Per key column: "T" when its value repeats the previous row, else "F". */
	public Hashtable getRepeatFlags() {
		return repeatFlags;
	}

	/** Per key column: its last value. */
	public Hashtable getLastValues() {
		return lastValues;
	}

	/** Value of the column at the row order rows after the current one (0 is the current row). */
	public abstract String getValue(RenderContext context, String name, int order);

	/** The number of rows of the space's data. */
	protected abstract int getRowCount();

	/** The index of the current row. */
	protected abstract int getRowIndex();

	/** Value of an expression on the current row. */
	public String evaluate(RenderContext context, ValueRef value) {
		return valueAt(context, value, 0);
	}

	/** Summary value of the space: the number of its rows. */
	public String summarize(RenderContext context) {
		return String.valueOf(getRowCount());
	}

	/** Value of an expression at a row index; max takes the last row. */
	public String indexedValue(RenderContext context, ValueRef value, int order, boolean max) {
		return valueAt(context, value, (max ? getRowCount() - 1 : order) - getRowIndex());
	}

	/** Value of an expression at a row index; max takes the last row. */
	public String indexedValueOf(RenderContext context, ValueRef value, int order, boolean max) {
		return indexedValue(context, value, order, max);
	}

	/** Value of a named column at a row index; max takes the last row. */
	public String namedValue(RenderContext context, String key, ValueRef value, int index, boolean max) {
		return getValue(context, key, (max ? getRowCount() - 1 : index) - getRowIndex());
	}

	/** Value of a named column on the current row; max takes the last row. */
	public String columnValue(RenderContext context, String key, boolean max) {
		return getValue(context, key, max ? getRowCount() - 1 - getRowIndex() : 0);
	}

	/** Value of a named column on the current row; max takes the last row. */
	public String columnValueOf(RenderContext context, String key, boolean max) {
		return columnValue(context, key, max);
	}

	private String valueAt(RenderContext context, ValueRef value, int order) {
		return PropertyEvaluator.value(value.getText(), name -> getValue(context, name, order));
	}

	/** A copy with its own bands and continuation state. */
	@Override
	public Object clone() {
		ExpandSpace obj = (ExpandSpace) super.clone();
		obj.bands = new Vector();
		for (int i = 0; i < bands.size(); i++) {
			obj.bands.add(((BandInfo) bands.get(i)).clone());
		}
		obj.storedItems = (Hashtable) storedItems.clone();
		obj.repeatFlags = (Hashtable) repeatFlags.clone();
		obj.lastValues = (Hashtable) lastValues.clone();
		return obj;
	}
}
