package svg;

import java.awt.Graphics2D;

import org.w3c.dom.Element;

/**
 * A drawing surface that records what is drawn on it as SVG (the target of
 * UbiDocument.draw in UbiViewer.sendSvgPage). Not written yet.
 */
public class SvgCanvas {

	public SvgCanvas(int width, int height) {
		throw new UnsupportedOperationException("SVG output is not available yet");
	}

	/** Moves the origin by (x, y). */
	public void translate(double x, double y) {
		throw new UnsupportedOperationException("SVG output is not available yet");
	}

	/** Sets the page number written into the SVG. */
	public void setPage(int page) {
		throw new UnsupportedOperationException("SVG output is not available yet");
	}

	/** The Graphics2D to draw on. */
	public Graphics2D getGraphics() {
		throw new UnsupportedOperationException("SVG output is not available yet");
	}

	/** The root element of the SVG drawn so far. */
	public Element getRoot() {
		throw new UnsupportedOperationException("SVG output is not available yet");
	}
}
