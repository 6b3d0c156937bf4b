package html;

import java.awt.Graphics2D;
import java.util.Vector;

/**
 * Lays out the HTML value of an item in its box. The result is [Vector lines, Vector table,
 * java.awt.Color body background].
 */
public class HtmlLayouter {

	public Vector layout(Graphics2D g, String html, double x, int y, int width, int height, int borderTop,
			int borderBottom, int borderLeft, int borderRight, int marginTop, int marginBottom, int marginLeft,
			int marginRight, String fontFamily, int fontStyle, int fontSize, double zoom) {
		throw new UnsupportedOperationException("HTML layout is not available yet");
	}
}
