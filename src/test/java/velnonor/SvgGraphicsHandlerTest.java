/*
 * Replays small SVG documents through SvgGraphicsHandler onto an image and checks individual
 * pixels. replay() paints the image white, sets black as the current colour, wraps the Graphics2D
 * in ReportGraphics for the handler, then lets a SAX parser feed the handler each element. count()
 * tallies pixels of one colour in a box, so text can be checked for presence without depending on
 * exact glyph shapes. The first test shows coordinates landing at half their SVG values, each
 * group's fill colour applied, and text placed above its baseline. The second test shows that
 * unstyled text uses whatever font and colour the graphics already hold.
 */
package velnonor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;

import render.ReportGraphics;

class SvgGraphicsHandlerTest {

	/** Replays svg onto a white image, drawing in black where the SVG sets no colour. */
	static BufferedImage replay(String svg, int width, int height, boolean pathMode) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.BLACK);
		SvgGraphicsHandler handler = new SvgGraphicsHandler();
		handler.setGraphics(new ReportGraphics(g));
		// The first test replays with path mode on and the second with it off.
		handler.setPathMode(pathMode);
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), handler);
		return image;
	}

	/** The pixels of colour rgb in x0 <= x < x1, y0 <= y < y1. */
	static int count(BufferedImage image, int x0, int x1, int y0, int y1, int rgb) {
		int n = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				// The mask drops the alpha byte that getRGB returns.
				if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	void replaysTextRectAndPathAtHalfScaleWithTheirColours() throws Exception {
		String svg = "<svg><g style=\"fill: rgb(255,0,0)\"><rect x=\"100\" y=\"100\" width=\"40\" height=\"40\"/></g>"
				+ "<g style=\"fill: #00f; fill-opacity: 1.0\"><path d=\"M 200 200 l 60 0 v 20 H 200 Z\"/></g>"
				+ "<g><text x=\"20\" y=\"380\" style=\"fill: rgb(0,128,0); font-family: sans-serif; font-size: 60px; font-weight: bold\">WWW</text></g></svg>";
		BufferedImage image = replay(svg, 300, 300, true);

		// The rectangle 100..140 lands on 50..70, so (60, 60) is red and (75, 75) stays white.
		assertEquals(0xFF0000, image.getRGB(60, 60) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(75, 75) & 0xFFFFFF);
		// The path outlines 200..260 by 200..220, which becomes 100..130 by 100..110, so (115,
		// 105) is blue and (135, 105) is outside it.
		assertEquals(0x0000FF, image.getRGB(115, 105) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(135, 105) & 0xFFFFFF);
		// Baseline 380 halves to 190; green pixels must appear between 170 and 190.
		assertNotEquals(0, count(image, 10, 100, 170, 190, 0x008000), "the text is drawn above its halved baseline");
		for (int x = 0; x < 300; x++) {
			assertEquals(0xFFFFFF, image.getRGB(x, 195) & 0xFFFFFF, "nothing below the halved baseline");
		}
	}

	@Test
	void textWithoutStyleIsDrawnInTheCurrentFontAndColour() throws Exception {
		// No style is given, so the text should be drawn in the black set by replay().
		BufferedImage image = replay("<svg><text x=\"20\" y=\"60\">WWW</text></svg>", 100, 50, false);
		assertNotEquals(0, count(image, 0, 100, 0, 50, 0), "the text is drawn");
	}
}
