package form;

import app.report.layout.ReportNode;

import java.util.Vector;

/** A row of layout nodes inside a band; a Band holds its own top-level nodes the same way. */
public class BandRow implements Cloneable {

	private Vector nodes = new Vector();

	public int getNodeCount() {
		return nodes.size();
	}

	public ReportNode getNode(int index) {
		return (ReportNode) nodes.elementAt(index);
	}

	public void addNode(ReportNode node) {
		nodes.addElement(node);
	}

	@Override
	public Object clone() {
		try {
			BandRow copy = (BandRow) super.clone();
			copy.nodes = new Vector();
			for (int i = 0; i < nodes.size(); i++) {
				copy.nodes.addElement(((ReportNode) nodes.elementAt(i)).clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
