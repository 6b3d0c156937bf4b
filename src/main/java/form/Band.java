package form;

import java.util.Vector;

/** A band of the form layout (such as "MP"): its top-level nodes (kept as a BandRow keeps its own) and its rows of nodes. */
public class Band extends BandRow {

	private final String id;
	private Vector rows = new Vector();

	public Band(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public int getRowCount() {
		return rows.size();
	}

	public BandRow getRow(int index) {
		return (BandRow) rows.elementAt(index);
	}

	public void addRow(BandRow row) {
		rows.addElement(row);
	}

	@Override
	public Object clone() {
		Band copy = (Band) super.clone();
		copy.rows = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			copy.rows.addElement(((BandRow) rows.elementAt(i)).clone());
		}
		return copy;
	}
}
