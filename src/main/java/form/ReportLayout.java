package form;

import app.report.layout.ItemContainer;
import app.report.layout.PageSpace;
import app.report.layout.ReportParent;

import model.DataSetInfo;
import model.PageSetup;

import render.BandInfo;
import render.RenderContext;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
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
	private Vector formBands = new Vector();
	private Vector containers = new Vector();
	private Vector dataSetNames = new Vector();
	private RowParent parent = new RowParent();
	private BodySpace body;
	private int[] cursor = new int[] { 0, 0 };
	private int nextPage = 1;
	private boolean flat;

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
		formBands.addElement(band);
		dataSetNames.addElement(dataSet);
	}

	public int getContainerCount() {
		return formBands.size();
	}

	/** Appends the names of every data field the layout binds. */
	public void collectFields(Vector names) {
		for (int i = 0; i < formBands.size(); i++) {
			ItemContainer band = (ItemContainer) formBands.elementAt(i);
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

	/** Binds the form whose loaded data sets and arguments the bands draw, and the charts to their rows. */
	public void applyData(ReportForm form) {
		parent.form = form;
		for (int i = 0; i < formBands.size(); i++) {
			ItemContainer band = (ItemContainer) formBands.elementAt(i);
			for (int k = 0; k < band.getItemCount(); k++) {
				if (band.getItem(k) instanceof ChartItem) {
					((ChartItem) band.getItem(k)).bind(form);
				}
			}
		}
	}

	public void bind(ReportForm form) {
		applyData(form);
	}

	/**
	 * Resets the page state so drawing restarts at page 1: the bands are fresh copies of the form's, and the body
	 * space spans the page between the page headers and footers.
	 */
	public void initialize(ReportForm form) {
		parent.form = form;
		containers = new Vector();
		int headers = 0;
		int footers = 0;
		for (int i = 0; i < formBands.size(); i++) {
			ItemContainer band = (ItemContainer) ((ItemContainer) formBands.elementAt(i)).clone();
			band.setReportInfo(form.viewer);
			containers.addElement(band);
			headers += "PH".equals(type(i)) ? band.getHeight() : 0;
			footers += "PF".equals(type(i)) ? band.getHeight() : 0;
		}
		PageSetup setup = form.getPageSetup();
		int top = (int) setup.getTopMargin() + headers;
		flat = isFlat(form.exportMode);
		int height = flat ? 90000000 : (pageHeight > 0 ? pageHeight : (int) setup.getPrintHeight()) - headers - footers;
		body = new BodySpace(parent, (int) setup.getLeftMargin(), top, (int) setup.getPrintWidth(), height);
		for (int i = 0; i < containers.size(); i++) {
			body.addBand(new BandInfo(type(i), band(i).getHeight()));
		}
		cursor = new int[] { firstBody(0), 0 };
		nextPage = 1;
	}

	/**
	 * Lays out and draws page form.pageNumber on g, then sets form.isLastPage,
	 * form.continuesHorizontally and form.pageItems. With form.exportMode 9999 it only paginates.
	 * Page headers (PH) open and page footers (PF) close every page; the other bands follow in form order
	 * between them, a band with a data set once per row; a band that does not fit goes to the next page.
	 */
	public void drawPage(ReportForm form, Graphics2D g, int offsetY, boolean adding, double scale,
			int offsetX, int maxHeight) {
		int page = form.pageNumber;
		if (body == null || page != nextPage || flat != isFlat(form.exportMode)) {
			initialize(form);
			Graphics2D scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
			for (int p = 1; p < page; p++) {
				form.pageNumber = p;
				layoutPage(form, scratch, false, 1.0, 0, 0);
			}
			form.pageNumber = page;
		}
		layoutPage(form, g, form.exportMode != 9999, scale, offsetX, offsetY);
		nextPage = page + 1;
		form.isLastPage = cursor[0] >= containers.size();
		form.continuesHorizontally = false;
		if (form.pageItems == null) {
			form.pageItems = new Hashtable();
		}
	}

	/**
	 * Lays out one page: headers, as many body bands as fit (a band that overflows goes on), footers. Without page
	 * breaks everything is on page 1.
	 */
	private void layoutPage(ReportForm form, Graphics2D g, boolean draw, double scale, int offsetX, int offsetY) {
		if (flat && form.pageNumber > 1) {
			return;
		}
		boolean omit = OMIT_MODES.indexOf("," + form.exportMode + ",") >= 0;
		int y = body.getYOffset() - headerHeight();
		for (int i = 0; i < containers.size() && !omit; i++) {
			if ("PH".equals(type(i))) {
				y += drawBand(i, form, g, offsetX + body.getXOffset(), offsetY + y, draw, scale);
			}
		}
		boolean placed = false;
		while (cursor[0] < containers.size()) {
			ItemContainer band = band(cursor[0]);
			if (cursor[1] >= rowCount(cursor[0])) {
				cursor = new int[] { firstBody(cursor[0] + 1), 0 };
				continue;
			}
			if (placed && !band.isOverflowed() && y + band.getHeight() > body.getYOffset() + body.getHeight()) {
				break;
			}
			body.dataSet = dataSet(cursor[0]);
			body.index = cursor[1];
			band.setParent(body);
			body.getBand(band.getSlot()).setHeight(band.getHeight());
			band.drawPage(form, g, offsetY + y, draw, body, scale, offsetX, 0, false);
			y += body.getBand(band.getSlot()).getHeight();
			placed = true;
			if (band.isOverflowed()) {
				break;
			}
			cursor[1]++;
		}
		y = flat ? y : body.getYOffset() + body.getHeight();
		for (int i = 0; i < containers.size() && !omit; i++) {
			if ("PF".equals(type(i))) {
				y += drawBand(i, form, g, offsetX + body.getXOffset(), offsetY + y, draw, scale);
			}
		}
	}

	/**
	 * The export modes without page breaks (the _NO types and the data dumps): all bands on one page, the page footer
	 * after them; the OMIT modes leave out the page header and footer.
	 */
	private static final String FLAT_MODES = ",5,6,8,9,10,11,13,14,15,16,21,27,28,";
	private static final String OMIT_MODES = ",10,11,14,16,28,";

	private static boolean isFlat(int exportMode) {
		return FLAT_MODES.indexOf("," + exportMode + ",") >= 0;
	}

	private int headerHeight() {
		int height = 0;
		for (int i = 0; i < containers.size(); i++) {
			height += "PH".equals(type(i)) ? band(i).getHeight() : 0;
		}
		return height;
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
		return ((ItemContainer) formBands.elementAt(index)).getId();
	}

	/** The first body band (neither page header nor page footer) at or after index. */
	private int firstBody(int index) {
		while (index < containers.size() && ("PH".equals(type(index)) || "PF".equals(type(index)))) {
			index++;
		}
		return index;
	}

	private int rowCount(int index) {
		DataSetInfo dataSet = dataSet(index);
		return dataSet == null ? 1 : dataSet.getRows().size();
	}

	private DataSetInfo dataSet(int index) {
		String name = (String) dataSetNames.elementAt(index);
		return name.length() == 0 || parent.form == null ? null : (DataSetInfo) parent.form.getDataSets().get(name);
	}

	/**
	 * The page area between page headers and footers, where body bands grow and overflow to the next page. It
	 * answers the columns of its data set's rows (the current one and the others by offset), else what the root does.
	 */
	static final class BodySpace extends PageSpace {
		final RowParent parent;
		DataSetInfo dataSet;
		int index;

		BodySpace(RowParent parent, int x, int y, int width, int height) {
			super("BODY", "BODY", x, y, width, height, 0);
			this.parent = parent;
			setOriginY(y);
		}

		@Override
		public String getValue(RenderContext context, String name, int order) {
			int column = dataSet == null ? -1 : java.util.Arrays.asList(dataSet.getColumns()).indexOf(name);
			int row = index + order;
			if (column >= 0 && row >= 0 && row < dataSet.getRows().size()) {
				String[] cells = (String[]) dataSet.getRows().get(row);
				return column < cells.length ? cells[column] : "";
			}
			return parent.getValue(context, name);
		}

		@Override
		protected int getRowCount() {
			return dataSet == null ? 1 : dataSet.getRows().size();
		}

		@Override
		protected int getRowIndex() {
			return index;
		}
	}

	/** The root the bands hang on: it answers their values from the arguments and the page. */
	static final class RowParent extends ReportParent {
		ReportForm form;

		RowParent() {
			super("ROOT", "ROOT", 0, 0, 0, 0, 0);
		}

		@Override
		public String getValue(RenderContext context, String name) {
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
			copy.parent = new RowParent();
			copy.body = null;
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
