package export;

import form.ReportForm;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

/**
 * The HML exporter despite its name: writes the pages as an HML (XML word-processor) document (export mode 24, type Hml). The export itself is not written yet.
 */
public class GatewayLogger extends FormatExporter {

	public GatewayLogger(UbiViewer viewer, JFrame frame, ReportForm reportData, int pageFrom, int pageTo,
			double pageWidth, double pageHeight, double leftMargin, double rightMargin, double topMargin,
			double bottomMargin, double scale, String exportType) {
		super(viewer, frame, reportData, pageFrom, pageTo, pageWidth, pageHeight, leftMargin, rightMargin,
				topMargin, bottomMargin, scale, exportType);
	}

	public void export() {
		throw new UnsupportedOperationException("HML export is not available yet");
	}
}
