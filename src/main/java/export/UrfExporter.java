package export;

import form.ReportForm;

import paging.PageLimitException;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.IOException;

import javax.swing.JFrame;

/**
 * Writes the pages as URF, the paged XML document (export mode 17, types URF, URFI, URFP, URFIP,
 * URFA, URFIA, URFPA, URFIPA, URFIGA, URFIPGA, URFDRM, URFMARKANY): to a file, into an in-memory
 * UbiDocument, or streamed report by report into <base>.xml with <base>.xmlinfo. The export
 * itself is not written yet.
 */
public class UrfExporter extends FormatExporter {

	public UrfExporter(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() {
		throw new UnsupportedOperationException("URF export is not available yet");
	}

	/** Draws pages pageFrom..pageTo into a new URF document. */
	public UbiDocument makeDocument() {
		throw new UnsupportedOperationException("URF export is not available yet");
	}

	/**
	 * Appends the pages of report reportIndex (of reportCount) to the streamed URF output;
	 * runningTotal is the page count of the reports before it. Returns the new running total.
	 */
	public int exportStream(ReportForm reportData, int reportIndex, int reportCount, int runningTotal)
			throws PageLimitException, IOException {
		throw new UnsupportedOperationException("URF export is not available yet");
	}
}
