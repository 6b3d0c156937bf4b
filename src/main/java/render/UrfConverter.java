package render;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import export.HtmlExporter;
import export.PdfExporter;

/**
 * Turns a URF document into HTML (the pages as inline SVG, see HtmlExporter), or a URF file into an encrypted PDF
 * (see PdfExporter).
 */
public class UrfConverter {

	private final UbiViewer viewer;

	public UrfConverter(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** Writes the document as HTML to out, with its images when the viewer's includeImage is set. */
	public void writeHtml(OutputStream out, UbiDocument document) {
		try {
			out.write(HtmlExporter.document(document.toHtmlPages(viewer.includeImage), viewer.isHtmlPageBreak)
					.getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
			viewer.setLastError("ER0871#Error writing html");
		}
	}

	/**
	 * Writes the URF file as PDF, encrypted with the permission bits and the user password. A .xml is read through
	 * its .xmlinfo, like UbiViewer.loadReport does.
	 */
	public void writePdf(String urfFile, String pdfFile, int permission, String userPassword) throws Exception {
		final UbiDocument document = new UbiDocument(urfFile);
		document.hasInfo = urfFile.toLowerCase().endsWith(".xml");
		document.setMultiLanguage(viewer.isMultiLanguage);
		document.setLanguageFontHandler(viewer.languageFontHandler);
		if (!document.load()) {
			throw new IOException("ER0869#Error reading urf file");
		}
		PdfExporter.write(pdfFile, document.getPageWidth(), document.getPageHeight(), new double[] { document.getLeftMargin(),
				document.getRightMargin(), document.getTopMargin(), document.getBottomMargin() }, 1, document.getPageCount(),
				permission, userPassword, (g, page) -> document.draw(g, 1.0, page));
	}
}
