package export;

import form.ReportForm;

import output.OutputException;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JFrame;

/**
 * Base of the format exporters that ExportDriver runs: it holds the state of one export (the
 * viewer, which names the output file, the loaded form, the page range and the page geometry) and
 * each subclass writes one format in export().
 */
public abstract class FormatExporter {

	protected UbiViewer viewer;
	protected JFrame frame;
	protected ReportForm reportData;
	protected int pageFrom;
	protected int pageTo;
	protected double pageWidth;
	protected double pageHeight;
	protected double leftMargin;
	protected double rightMargin;
	protected double topMargin;
	protected double bottomMargin;
	protected double scale;
	protected String exportType;

	public FormatExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		this.viewer = viewer;
		this.frame = frame;
		this.reportData = reportData;
		this.pageFrom = pageFrom;
		this.pageTo = pageTo;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.topMargin = topMargin;
		this.bottomMargin = bottomMargin;
		this.scale = scale;
		this.exportType = exportType;
	}

	/**
	 * Draws page {@code page} (1-based) on g at the export's scale: from the loaded URF when the viewer re-exports one,
	 * else through the form's layout in reportData.exportMode. Pages are drawn in ascending order after the layout's
	 * initialize. While HtmlUrfLoader still feeds the document, a page is drawn once it is ready.
	 */
	protected void drawPage(Graphics2D g, int page) throws IOException {
		if (viewer.isURF && viewer.document != null) {
			while (viewer.isHtmlUrfRunning && viewer.pageSyncer != null && page <= viewer.pageSyncer.getPageCount()
					&& !viewer.pageSyncer.isPageReady(page)) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
					throw new InterruptedIOException("Export stopped while waiting for page " + page);
				}
			}
			viewer.document.draw(g, scale, page);
		} else {
			reportData.pageNumber = page;
			reportData.getLayout().drawPage(reportData, g, 0, false, scale, 0, 0);
		}
	}

	/** Draws one page (1-based) on g; FormatExporter.drawPage or a URF document's draw. */
	public interface PageDrawer {
		void draw(Graphics2D g, int page) throws IOException;
	}

	/** The file path without its extension. */
	protected static String baseName(String file) {
		int slash = Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\'));
		int dot = file.lastIndexOf('.');
		return dot > slash ? file.substring(0, dot) : file;
	}

	/** Writes pages pageFrom..pageTo of reportData to viewer.exportFileName. */
	public abstract void export() throws OutputException, IOException, InterruptedException;
}
