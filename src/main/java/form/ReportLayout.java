package form;

import app.report.layout.ItemContainer;
import app.report.layout.ReportParent;

import model.LicenseState;
import model.PageSetup;

import render.RenderContext;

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
	private Vector containers = new Vector();
	private Vector dataSetNames = new Vector();
	private RowParent parent = new RowParent();
	private int[] cursor = new int[] { 0, 0 };
	private Hashtable pageStarts = new Hashtable();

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

	/** Adds a band of the form, in form order, with the data set it repeats over ("" for none). */
	public void addContainer(ItemContainer band, String dataSet) {
		containers.addElement(band);
		dataSetNames.addElement(dataSet);
	}

	public int getContainerCount() {
		return containers.size();
	}

	/** Appends the names of every data field the layout binds. */
	public void collectFields(Vector names) {
		for (int i = 0; i < containers.size(); i++) {
			ItemContainer band = (ItemContainer) containers.elementAt(i);
			for (int k = 0; k < band.getItemCount(); k++) {
				String column = band.getItem(k).getColumnName();
				if (column.length() > 0 && !names.contains(column)) {
					names.addElement(column);
				}
			}
		}
	}

	public void collectParams(Vector names) {
		collectFields(names);
	}

	/** Binds the form whose loaded data sets and arguments the bands draw. */
	public void applyData(ReportForm form) {
		parent.form = form;
	}

	public void bind(ReportForm form) {
		applyData(form);
	}

	/** Resets the page state so drawing restarts at page 1; the page starts found by pagination stay. */
	public void initialize(ReportForm form) {
		parent.form = form;
		cursor = new int[] { firstBody(0), 0 };
	}

	/**
	 * Lays out and draws page form.pageNumber on g, then sets form.isLastPage,
	 * form.continuesHorizontally and form.pageItems. With form.exportMode 9999 it only paginates.
	 * Page headers (PH) open and page footers (PF) close every page; the other bands follow in form order
	 * between them, a band with a data set once per row; a band that does not fit goes to the next page.
	 */
	public void drawPage(ReportForm form, Graphics2D g, int offsetY, boolean adding, double scale,
			int offsetX, int maxHeight) {
		parent.form = form;
		Integer page = Integer.valueOf(form.pageNumber);
		if (pageStarts.get(page) != null) {
			cursor = ((int[]) pageStarts.get(page)).clone();
		} else {
			pageStarts.put(page, cursor.clone());
		}
		boolean draw = form.exportMode != 9999;
		PageSetup setup = form.getPageSetup();
		int x = (int) setup.getLeftMargin() + offsetX;
		int top = (int) setup.getTopMargin() + offsetY;
		int limit = top + (pageHeight > 0 ? pageHeight : (int) setup.getPrintHeight());
		int y = top;
		for (int i = 0; i < containers.size(); i++) {
			if ("PH".equals(type(i))) {
				y += drawBand(i, form, g, x, y, draw, scale);
			} else if ("PF".equals(type(i))) {
				limit -= band(i).getHeight();
			}
		}
		boolean placed = false;
		while (cursor[0] < containers.size()) {
			ItemContainer band = band(cursor[0]);
			if (cursor[1] >= rowCount(cursor[0])) {
				cursor = new int[] { firstBody(cursor[0] + 1), 0 };
				continue;
			}
			if (placed && y + band.getHeight() > limit) {
				break;
			}
			parent.row = rowOf(cursor[0], cursor[1]);
			y += drawBand(cursor[0], form, g, x, y, draw, scale);
			parent.row = null;
			placed = true;
			cursor[1]++;
		}
		for (int i = 0; i < containers.size(); i++) {
			if ("PF".equals(type(i))) {
				limit += drawBand(i, form, g, x, limit, draw, scale);
			}
		}
		form.isLastPage = cursor[0] >= containers.size();
		form.continuesHorizontally = false;
		if (form.pageItems == null) {
			form.pageItems = new Hashtable();
		}
	}

	private int drawBand(int index, ReportForm form, Graphics2D g, int x, int y, boolean draw, double scale) {
		ItemContainer band = band(index);
		band.setParent(parent);
		band.drawPage(form, g, y, draw, null, scale, x, 0, false);
		return band.getHeight();
	}

	private ItemContainer band(int index) {
		return (ItemContainer) containers.elementAt(index);
	}

	private String type(int index) {
		return band(index).getId();
	}

	/** The first body band (neither page header nor page footer) at or after index. */
	private int firstBody(int index) {
		while (index < containers.size() && ("PH".equals(type(index)) || "PF".equals(type(index)))) {
			index++;
		}
		return index;
	}

	private int rowCount(int index) {
		LicenseState dataSet = dataSet(index);
		return dataSet == null ? 1 : dataSet.getRows().size();
	}

	private Hashtable rowOf(int index, int row) {
		Hashtable values = new Hashtable();
		LicenseState dataSet = dataSet(index);
		if (dataSet != null) {
			String[] cells = (String[]) dataSet.getRows().elementAt(row);
			String[] columns = dataSet.getColumns();
			for (int c = 0; c < columns.length && c < cells.length; c++) {
				values.put(columns[c], cells[c]);
			}
		}
		return values;
	}

	private LicenseState dataSet(int index) {
		String name = (String) dataSetNames.elementAt(index);
		return name.length() == 0 || parent.form == null ? null : (LicenseState) parent.form.getDataSets().get(name);
	}

	/** The root the bands hang on: it answers their values from the current row, the arguments and the page. */
	static final class RowParent extends ReportParent {
		ReportForm form;
		Hashtable row;

		RowParent() {
			super("ROOT", "ROOT", 0, 0, 0, 0, 0);
		}

		@Override
		public String getValue(RenderContext context, String name) {
			if (row != null && row.get(name) != null) {
				return (String) row.get(name);
			}
			if ("PAGE".equals(name)) {
				return String.valueOf(context.pageNumber);
			}
			if ("TOTALPAGE".equals(name)) {
				return String.valueOf(form.totalPages);
			}
			int arg = form.getArgInfo().getNames().indexOf(name);
			if (arg >= 0 && arg < form.getArgInfo().getValues().size()) {
				return String.valueOf(form.getArgInfo().getValues().elementAt(arg));
			}
			return "";
		}
	}

	@Override
	public Object clone() {
		try {
			ReportLayout copy = (ReportLayout) super.clone();
			copy.bands = new Hashtable();
			for (Enumeration e = bands.elements(); e.hasMoreElements();) {
				copy.addBand((Band) ((Band) e.nextElement()).clone());
			}
			copy.containers = new Vector();
			for (int i = 0; i < containers.size(); i++) {
				copy.containers.addElement(((ItemContainer) containers.elementAt(i)).clone());
			}
			copy.dataSetNames = (Vector) dataSetNames.clone();
			copy.parent = new RowParent();
			copy.cursor = cursor.clone();
			copy.pageStarts = new Hashtable(pageStarts);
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
