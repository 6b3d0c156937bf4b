package form;

import app.report.layout.ReportNode;

import java.util.Vector;

/** A row of layout nodes inside a band. */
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
			copy.nodes = Band.copyNodes(nodes);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
