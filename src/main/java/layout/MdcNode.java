/*
 * Keeps an ordered list of bands, addressed by 0-based index, under a layout node of type "MDC";
 * cloning gives the copy its own list of cloned bands.
 */
package layout;

import app.report.layout.ReportNode;
import form.Band;

import java.util.Vector;

/** A layout node of type "MDC": a container that holds nested bands. */
public class MdcNode extends ReportNode {

	private Vector bands = new Vector();

	public MdcNode(int x, int y, int width, int height) {
		super("MDC", x, y, width, height);
	}

	public int getBandCount() {
		return bands.size();
	}

	public Band getBand(int index) {
		return (Band) bands.elementAt(index);
	}

	public void addBand(Band band) {
		bands.addElement(band);
	}

	@Override
	public Object clone() {
		MdcNode copy = (MdcNode) super.clone();
		// A fresh list of band clones replaces the inherited reference, so adding bands to either
		// node leaves the other's list unchanged.
		copy.bands = new Vector();
		for (int i = 0; i < bands.size(); i++) {
			copy.bands.addElement(((Band) bands.elementAt(i)).clone());
		}
		return copy;
	}
}
