package parser;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.InflaterInputStream;

/**
 * Builds a ReportForm from the text of a .jrf form. It may use the viewer's common properties, image
 * folders and default font; with checkForm it only validates, and common items are not loaded.
 */
public class FormParser {

	private final UbiViewer viewer;
	private final boolean checkForm;

	public FormParser(UbiViewer viewer) {
		this(viewer, false);
	}

	public FormParser(UbiViewer viewer, boolean checkForm) {
		this.viewer = viewer;
		this.checkForm = checkForm;
	}

	/** Parses a .jrf file: zlib-compressed form text in the platform charset. */
	public ReportForm parse(File file) throws IOException {
		StringBuilder text = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(file))))) {
			char[] buf = new char[8192];
			int len;
			while ((len = r.read(buf)) != -1) {
				text.append(buf, 0, len);
			}
		}
		return parse(text.toString());
	}

	/** Parses the inflated form text; null when it holds no form. */
	public ReportForm parse(String formText) {
		throw new UnsupportedOperationException("Form parsing is not available yet");
	}
}
