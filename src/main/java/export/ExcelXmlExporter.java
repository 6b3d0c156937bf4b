package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the pages as an Excel XML workbook (export modes 26, 27, 28: Excel_xml, Excel_xml_no,
 * Excel_xml_no_omit; xlsx), as ExcelExporter does for xls, with the viewer's adjustpage option.
 */
public class ExcelXmlExporter extends ExcelExporter {

	public ExcelXmlExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType, viewer.adjustpage);
	}

	protected Workbook createWorkbook() {
		return new XSSFWorkbook();
	}

	protected boolean isPaged() {
		return reportData.exportMode == 26;
	}
}
