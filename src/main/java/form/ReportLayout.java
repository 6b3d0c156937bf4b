package form;

import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The layout of a report form: its bands by id and its sections, and the pagination and drawing
 * of its pages. It is also the form's query info (ReportForm.getQueryInfo()): collectParams and
 * bind are collectFields and applyData under the names UbiViewer uses.
 */
public class ReportLayout implements Cloneable {

	private Hashtable bands = new Hashtable();
	private Vector sections = new Vector();
	private int pageHeight;

	public Band getBand(String id) {
		return (Band) bands.get(id);
	}

	public void addBand(Band band) {
		bands.put(band.getId(), band);
	}

	/** The section with this 1-based number. */
	public ReportSection getSection(int number) {
		return (ReportSection) sections.elementAt(number - 1);
	}

	public void addSection(ReportSection section) {
		sections.addElement(section);
	}

	/** The usable page height for pagination; 90000000 means no page break. */
	public void setPageHeight(int pageHeight) {
		this.pageHeight = pageHeight;
	}

	public int getPageHeight() {
		return pageHeight;
	}

	/** Appends the names of every data field the layout binds. */
	public void collectFields(Vector names) {
		throw new UnsupportedOperationException("Layout field collection is not available yet");
	}

	public void collectParams(Vector names) {
		collectFields(names);
	}

	/** Binds the data resolved into the form to the layout items. */
	public void applyData(ReportForm form) {
		throw new UnsupportedOperationException("Layout data binding is not available yet");
	}

	public void bind(ReportForm form) {
		applyData(form);
	}

	/** Resets the page state so drawing restarts at page 1. */
	public void initialize(ReportForm form) {
		throw new UnsupportedOperationException("Layout pagination is not available yet");
	}

	/**
	 * Lays out and draws page form.pageNumber on g, then sets form.isLastPage,
	 * form.continuesHorizontally and form.pageItems. With form.exportMode 9999 it only paginates.
	 */
	public void drawPage(ReportForm form, Graphics2D g, int offsetY, boolean adding, double scale,
			int offsetX, int maxHeight) {
		throw new UnsupportedOperationException("Layout drawing is not available yet");
	}

	@Override
	public Object clone() {
		try {
			ReportLayout copy = (ReportLayout) super.clone();
			copy.bands = new Hashtable();
			for (Enumeration e = bands.elements(); e.hasMoreElements();) {
				copy.addBand((Band) ((Band) e.nextElement()).clone());
			}
			copy.sections = new Vector();
			for (int i = 0; i < sections.size(); i++) {
				copy.sections.addElement(((ReportSection) sections.elementAt(i)).clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
