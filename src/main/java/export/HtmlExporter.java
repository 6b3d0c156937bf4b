package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

/**
 * Writes the pages as HTML (export modes 20 and 21: HTML, HTML_NO, HTML_HANDY). The export itself is not written yet.
 */
public class HtmlExporter extends FormatExporter {

	public HtmlExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() {
		throw new UnsupportedOperationException("HTML export is not available yet");
	}
}
