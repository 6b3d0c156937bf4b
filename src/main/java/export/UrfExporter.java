package export;

import form.ReportForm;

import model.PageSetup;

import paging.PageLimitException;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import svg.SvgCanvas;
import svg.SvgWriter;

/**
 * Writes the pages as URF, the paged XML document (export mode 17, types URF, URFI, URFP, URFIP,
 * URFA, URFIA, URFPA, URFIPA, URFIGA, URFIPGA, URFDRM, URFMARKANY): each page is drawn onto a
 * UrfGraphics and written to <base>.xml of viewer.exportFileName, paged with its .xmlinfo when
 * the type has a P or no I, gzip when it has a G (see UbiDocument.Writer); with viewer.isStreaming
 * the same bytes go to viewer.socketOutput as they are written. It also draws the pages into a
 * UbiDocument, or appends one report's pages to the streamed URF of a multi-report run.
 */
public class UrfExporter extends FormatExporter {

	public UrfExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		write(0, true);
	}

	/** Draws pages pageFrom..pageTo into a new URF document. */
	public UbiDocument makeDocument() throws IOException {
		StringBuilder text = new StringBuilder(header(pageTo - pageFrom + 1));
		Map<Object, String> images = new HashMap<Object, String>();
		for (int page = pageFrom; page <= pageTo; page++) {
			text.append(draw(page, page - pageFrom + 1, images));
		}
		UbiDocument document = new UbiDocument(viewer.exportFileName);
		if (!document.parse(new StringReader(text.append("</Doc>").toString()))) {
			throw new IOException("The drawn URF can't be read");
		}
		return document;
	}

	/**
	 * Appends the pages of report reportIndex (of reportCount) to the streamed URF output;
	 * runningTotal is the page count of the reports before it. The first report writes the
	 * header, the last one ends the document. Returns the new running total.
	 */
	public int exportStream(ReportForm reportData, int reportIndex, int reportCount, int runningTotal)
			throws PageLimitException, IOException {
		this.reportData = reportData;
		write(reportIndex == 0 ? 0 : runningTotal, reportIndex == reportCount - 1);
		return runningTotal + pageTo - pageFrom + 1;
	}

	/** Writes the pages after the before pages already in the .xml; last ends the document. */
	private void write(int before, boolean last) throws IOException {
		String type = exportType.toUpperCase();
		OutputStream svg = viewer.isStreaming && viewer.isSvg ? viewer.socketOutput : null;
		UbiDocument.Writer out = new UbiDocument.Writer(UbiDocument.base(viewer.exportFileName) + ".xml",
				type.indexOf('P') >= 0 || type.indexOf('I') < 0, type.indexOf('G') >= 0,
				viewer.isStreaming && svg == null ? viewer.socketOutput : null, before, header(pageTo - pageFrom + 1));
		// A run that fails is not marked finished and leaves the socket open for the service's error reply.
		boolean done = false;
		try {
			Map<Object, String> images = new HashMap<Object, String>();
			for (int page = pageFrom; page <= pageTo; page++) {
				String xml = draw(page, before + page - pageFrom + 1, images);
				out.page(xml);
				if (svg != null) {
					writeSvg(svg, xml);
				}
			}
			done = true;
		} finally {
			out.close(last && done);
			if (svg != null && last && done) {
				svg.close();
			}
		}
	}

	/** With ISSVG the socket gets each page as an SVG document at twice the page size, one after the other. */
	private void writeSvg(OutputStream socket, String pageXml) throws IOException {
		UbiDocument page = new UbiDocument(viewer.exportFileName);
		page.parse(new StringReader(header(1) + pageXml + "</Doc>"));
		SvgCanvas canvas = new SvgCanvas((int) (page.getPageWidth() * 2), (int) (page.getPageHeight() * 2));
		canvas.setPage(1);
		page.draw(canvas, 2.0, 1);
		SvgWriter.write(new FilterOutputStream(socket) {
			@Override
			public void close() throws IOException {
				flush();
			}
		}, canvas.getRoot());
	}

	/** Draws page onto a recorder and returns it as a Page numbered no. */
	private String draw(int page, int no, Map<Object, String> images) throws IOException {
		// A document made only in memory (an eForm) keeps its images in the temporary folder.
		String file = viewer.exportFileName != null ? viewer.exportFileName
				: new java.io.File(System.getProperty("java.io.tmpdir"), "urf" + System.identityHashCode(viewer) + ".urf").getPath();
		UrfGraphics g = new UrfGraphics(file, images);
		drawPage(g, page);
		g.dispose();
		return g.getPage(no);
	}

	/** The URF head: the paper and margins of the loaded URF, else of the form's page setup. */
	private String header(int pageCount) {
		UbiDocument d = viewer.document;
		if (viewer.isURF && d != null) {
			return UbiDocument.header(pageCount, UbiDocument.info(d.getPageWidth(), d.getPageHeight(), d.getLeftMargin(),
					d.getRightMargin(), d.getTopMargin(), d.getBottomMargin(), d.getPageSize(), d.getPaperKind(),
					d.getOrientation(), d.getButtonType()));
		}
		PageSetup s = reportData.getPageSetup();
		boolean portrait = "Portrait".equals(s.getOrientation());
		return UbiDocument.header(pageCount, UbiDocument.info(portrait ? s.getPaperWidth() : s.getPaperHeight(),
				portrait ? s.getPaperHeight() : s.getPaperWidth(), s.getLeftMargin(), s.getRightMargin(), s.getTopMargin(),
				s.getBottomMargin(), s.getPageSize(), s.getPaperKind(), s.getOrientation(), reportData.layout));
	}
}
