package core;

/**
 * The report viewer (com.quadebex.viewer.report.preview.UbiViewer) and the constants it works with.
 */
public interface ReportViewer {

	/** The Java logical fonts registered in FontRegistry.fonts on the first start. */
	String[] DEFAULT_FONTS = {"Dialog", "DialogInput", "Serif", "SansSerif", "Monospaced"};

	/** The accepted types of local data sets (UbiViewer.setDataset); STREAM is the default. */
	String[] DATA_TYPES = {"STREAM"};
}
