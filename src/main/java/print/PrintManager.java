package print;

import javax.swing.JFrame;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;

/**
 * Prints a report form through java.awt.print (only the data pass when the viewer's printing is
 * off). Not written yet.
 */
public class PrintManager {

	private final UbiViewer viewer;
	private final JFrame frame;

	public PrintManager(UbiViewer viewer, JFrame frame) {
		this.viewer = viewer;
		this.frame = frame;
	}

	public void print(ReportForm form, int layout) throws Exception {
		throw new UnsupportedOperationException("Printing is not available yet");
	}
}
