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

	@Test
	void replaysTextRectAndPathAtHalfScaleWithTheirColours() throws Exception {
		String svg = "<svg><g style=\"fill: rgb(255,0,0)\"><rect x=\"100\" y=\"100\" width=\"40\" height=\"40\"/></g>"
				+ "<g style=\"fill: #00f; fill-opacity: 1.0\"><path d=\"M 200 200 l 60 0 v 20 H 200 Z\"/></g>"
				+ "<g><text x=\"20\" y=\"380\" style=\"fill: rgb(0,128,0); font-family: sans-serif; font-size: 60px; font-weight: bold\">WWW</text></g></svg>";
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 300);
		SvgGraphicsHandler handler = new SvgGraphicsHandler();
		handler.setGraphics(new ReportGraphics(g));
		handler.setPathMode(true);
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(svg.getBytes(StandardCharsets.UTF_8)), handler);

		assertEquals(0xFF0000, image.getRGB(60, 60) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(75, 75) & 0xFFFFFF);
		assertEquals(0x0000FF, image.getRGB(115, 105) & 0xFFFFFF);
		assertEquals(0xFFFFFF, image.getRGB(135, 105) & 0xFFFFFF);
		int green = 0;
		for (int x = 10; x < 100; x++) {
			for (int y = 170; y < 190; y++) {
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0x008000) {
					green++;
				}
			}
		}
		assertNotEquals(0, green, "the text is drawn above its halved baseline");
		for (int x = 0; x < 300; x++) {
			assertEquals(0xFFFFFF, image.getRGB(x, 195) & 0xFFFFFF, "nothing below the halved baseline");
		}
	}

	@Test
	void textWithoutStyleIsDrawnInTheCurrentFontAndColour() throws Exception {
		BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 50);
		g.setColor(Color.BLACK);
		SvgGraphicsHandler handler = new SvgGraphicsHandler();
		handler.setGraphics(new ReportGraphics(g));
		SAXParserFactory.newInstance().newSAXParser().parse(
				new ByteArrayInputStream("<svg><text x=\"20\" y=\"60\">WWW</text></svg>".getBytes(StandardCharsets.UTF_8)), handler);
		int black = 0;
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 50; y++) {
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0) {
					black++;
				}
			}
		}
		assertNotEquals(0, black, "the text is drawn");
	}
}
