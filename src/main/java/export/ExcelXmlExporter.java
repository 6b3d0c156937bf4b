package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

/**
 * Writes the pages as an Excel XML workbook (export modes 26, 27, 28: Excel_xml, Excel_xml_no, Excel_xml_no_omit). The export itself is not written yet.
 */
public class ExcelXmlExporter extends FormatExporter {

	public ExcelXmlExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() {
		throw new UnsupportedOperationException("Excel XML export is not available yet");
	}
}
