package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

/**
 * Writes the pages or the data as text (export modes 7, 8, 9, 13, 14, 15, 16: Text, TEXT_NO, TEXT_DATA, EXCEL_TEXT_NO, EXCEL_TEXT_NO_OMIT, EXCEL_DATA, TEXT_NO_OMIT). The export itself is not written yet.
 */
public class TextExporter extends FormatExporter {

	public TextExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() {
		throw new UnsupportedOperationException("Text export is not available yet");
	}
}
