package form;

import app.report.layout.ReportNode;

import java.util.Vector;

/** A band of the form layout (such as "MP"): its top-level nodes and its rows of nodes. */
public class Band implements Cloneable {

	private final String id;
	private Vector nodes = new Vector();
	private Vector rows = new Vector();

	public Band(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public int getNodeCount() {
		return nodes.size();
	}

	public ReportNode getNode(int index) {
		return (ReportNode) nodes.elementAt(index);
	}

	public void addNode(ReportNode node) {
		nodes.addElement(node);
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
		try {
			Band copy = (Band) super.clone();
			copy.nodes = copyNodes(nodes);
			copy.rows = new Vector();
			for (int i = 0; i < rows.size(); i++) {
				copy.rows.addElement(((BandRow) rows.elementAt(i)).clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	static Vector copyNodes(Vector nodes) {
		Vector copy = new Vector();
		for (int i = 0; i < nodes.size(); i++) {
			copy.addElement(((ReportNode) nodes.elementAt(i)).clone());
		}
		return copy;
	}
}
