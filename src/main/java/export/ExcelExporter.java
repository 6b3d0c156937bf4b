package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

/**
 * Writes the pages as an Excel workbook (export modes 4, 5, 6, 10, 11: Excel, EXCEL_NO,
 * Excel_NO_FOR, EXCEL_NO_OMIT, EXCEL_NO_OMIT_FOR); adjustPage is the viewer's adjustpage option.
 * The export itself is not written yet.
 */
public class ExcelExporter extends FormatExporter {

	protected boolean adjustPage;

	public ExcelExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType, boolean adjustPage) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
		this.adjustPage = adjustPage;
	}

	public void export() {
		throw new UnsupportedOperationException("Excel export is not available yet");
	}
}
