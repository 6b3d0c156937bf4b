package render;

import java.io.OutputStream;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * Turns a URF document into HTML, or a URF file into an encrypted PDF. Not written yet.
 */
public class UrfConverter {

	private final UbiViewer viewer;

	public UrfConverter(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** Writes the document as HTML to out. */
	public void writeHtml(OutputStream out, UbiDocument document) {
		throw new UnsupportedOperationException("URF to HTML is not available yet");
	}

	/** Writes the URF file as PDF, encrypted with the permission bits and the user password. */
	public void writePdf(String urfFile, String pdfFile, int permission, String userPassword) throws Exception {
		throw new UnsupportedOperationException("URF to PDF is not available yet");
	}
}
