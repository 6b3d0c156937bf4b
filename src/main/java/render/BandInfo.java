package render;

import java.util.Vector;

/**
 * A band of a layout space: its type code ("DH", "DA", "GH…", "GF…"), its height as grown by the
 * layout, the key fields of repeat suppression, the fixed-footer flag, overlap and row count.
 */
public class BandInfo implements Cloneable {

	private String type;
	private int height;
	private Vector keyFields = new Vector();
	private boolean fixed = false;
	private int overlap = 0;
	private int rowCount = 1;

	public BandInfo(String type, int height) {
		this.type = type;
		this.height = height;
	}

	public String getType() {
		return type;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/** Column names whose repeated values are blanked. */
	public Vector getKeyFields() {
		return keyFields;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public int getOverlap() {
		return overlap;
	}

	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	@Override
	public Object clone() {
		try {
			BandInfo obj = (BandInfo) super.clone();
			obj.keyFields = (Vector) keyFields.clone();
			return obj;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
