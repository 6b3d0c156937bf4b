package export;

import form.ReportForm;

import output.OutputException;

import page.DocumentPage;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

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
	/** The images that items() recorded, by their src, and the src of each drawn image. */
	private final Map<String, BufferedImage> images = new HashMap<String, BufferedImage>();
	private final Map<Object, String> imageNames = new HashMap<Object, String>();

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
			awaitPage(page);
			viewer.document.draw(g, scale, page);
		} else {
			reportData.pageNumber = page;
			reportData.getLayout().drawPage(reportData, g, 0, false, scale, 0, 0);
		}
	}

	/** Waits until HtmlUrfLoader, while it still feeds the document, has fed page. */
	private void awaitPage(int page) throws IOException {
		while (viewer.isHtmlUrfRunning && viewer.pageSyncer != null && page <= viewer.pageSyncer.getPageCount()
				&& !viewer.pageSyncer.isPageReady(page)) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
				throw new InterruptedIOException("Export stopped while waiting for page " + page);
			}
		}
	}

	/**
	 * Page {@code page} (1-based) as URF items (Text, Line, Rect, Image, Path) in page points: straight from the loaded
	 * URF when the viewer re-exports one at scale 1 (once the page is fed), else drawn through drawPage onto a
	 * UrfGraphics that keeps its images in memory. image() gives the picture of an Image item.
	 */
	protected DocumentPage items(int page) throws IOException {
		if (viewer.isURF && viewer.document != null && scale == 1) {
			awaitPage(page);
			DocumentPage p = page >= 1 && page <= viewer.document.getPages().size() ? viewer.document.getPages().get(page - 1) : null;
			return p == null ? new DocumentPage(page) : p;
		}
		UrfGraphics g = new UrfGraphics(imageNames, images);
		drawPage(g, page);
		g.dispose();
		return g.getItems();
	}

	/** The picture that an Image item of items() names by src, or null when there is none. */
	protected BufferedImage image(String src) throws IOException {
		BufferedImage image = images.get(src);
		return image != null || !viewer.isURF || viewer.document == null ? image : viewer.document.image(src);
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
