package export;

import form.ReportForm;

import page.DocumentPage;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;

/**
 * Writes the pages or the data as text (export modes 7, 8, 9, 13, 14, 15, 16: Text, TEXT_NO, TEXT_DATA, EXCEL_TEXT_NO,
 * EXCEL_TEXT_NO_OMIT, EXCEL_DATA, TEXT_NO_OMIT), UTF-8. The texts of each page's items (FormatExporter.items)
 * become lines (PageCapture.toText): laid out in columns for Text and TEXT_NO (Text pages are separated by a form feed), tab separated for the
 * Excel text modes and the data dumps.
 */
public class TextExporter extends FormatExporter {

	/** The width in points of one text column in the laid-out modes. */
	private static final double CHAR_WIDTH = 6.0;

	public TextExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() throws IOException {
		int mode = reportData.exportMode;
		boolean tabs = mode == 9 || mode == 13 || mode == 14 || mode == 15;
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(Paths.get(viewer.exportFileName)), StandardCharsets.UTF_8)) {
			// a loaded URF's pages are made already: the modes without page breaks and the data dumps take them all
			boolean all = viewer.isURF && viewer.document != null && mode != 7;
			for (int page = all ? 1 : pageFrom; page <= (all ? viewer.document.getPageCount() : pageTo); page++) {
				DocumentPage items = items(page);
				if (mode == 7 && page > pageFrom) {
					out.write('\f');
				}
				out.write(PageCapture.toText(items, tabs, CHAR_WIDTH).replace("\n", viewer.lineSeparator));
			}
		}
	}
}
