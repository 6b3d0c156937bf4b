package svg;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Element;

/**
 * Writes an SVG element tree (SvgCanvas.getRoot()) as SVG text. Not written yet.
 */
public class SvgWriter {

	public static void write(OutputStream out, Element root) throws IOException {
		throw new UnsupportedOperationException("SVG output is not available yet");
	}
}
