package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

/**
 * Writes the pages as a DOCX document (export mode 25, type Docx). The export itself is not written yet.
 */
public class DocxExporter extends FormatExporter {

	public DocxExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() {
		throw new UnsupportedOperationException("DOCX export is not available yet");
	}
}
