/*
 * Places legends on a 400x300 chart and checks where they land. One helper builds a one-series
 * chart from category labels. Another installs a new Legend as the chart's legend renderer.
 * computeBounds or computeLayout is then measured against the expected anchor, the plot's side or
 * the column count.
 */
package app.chart.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The legend's placement codes, its columns, and its constructor keeping its style. */
class LegendTest {

	/**
	 * One off-screen graphics context from a 10x10 image, passed to every bounds and layout call.
	 */
	final Graphics2D g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).createGraphics();

	ChartElement chart(String... labels) {
		ChartElement chart = new ChartElement(50, 40, 400, 300, 1);
		// One series in one group, holding the values 1..n, one per label; chart("a","b") stores
		// {"1","2"}.
		String[][][] cube = new String[1][1][labels.length];
		for (int i = 0; i < labels.length; i++)
			cube[0][0][i] = String.valueOf(i + 1);
		chart.setData(labels, new String[] { "S" }, new String[] { "" }, cube);
		return chart;
	}

	Legend legend(ChartElement chart, int code, int maxItems) {
		Legend l = new Legend(code, "SansSerif", 0, 9, Color.blue, true, 2, Color.black, 12, Color.white, "", "", maxItems, chart);
		// Every renderer is passed back unchanged except the legend, so each call replaces the
		// previous legend and getLegend returns the new one.
		chart.setRenderers(chart.getElements(), chart.getElementRenderer(), chart.getLabelRenderer(), chart.getSubtitleRenderer(),
				chart.getValueRenderer(), chart.getAxisRenderer(), l, chart.getTrendRenderer(), chart.getExtraRenderer());
		return l;
	}

	@Test
	void placementCodes() {
		ChartElement chart = chart("2001", "2002", "2003");
		int w = 400, h = 300;
		// code: horizontal 0 left, 1 centre, 2 right; vertical 0 top, 1 middle, 2 bottom
		int[][] anchors = { {}, { 1, 0 }, { 0, 1 }, { 2, 1 }, { 1, 2 }, { 2, 0 }, { 0, 0 }, { 2, 2 }, { 0, 2 }, { 2, 0 },
				{ 2, 2 }, { 0, 0 }, { 0, 2 } };
		for (int code = 1; code <= 12; code++) {
			Rectangle r = legend(chart, code, 1).computeBounds(g, 1.0);
			double cx = r.getCenterX() / w, cy = r.getCenterY() / h;
			// The centre is taken as a fraction of the 400x300 size and bucketed: below 0.3 is 0,
			// above 0.7 is 2, else 1; a centre at x 200 gives 0.5 and anchor 1.
			int ax = cx < 0.3 ? 0 : cx > 0.7 ? 2 : 1, ay = cy < 0.3 ? 0 : cy > 0.7 ? 2 : 1;
			assertEquals(anchors[code][0], ax, "horizontal anchor of code " + code);
			assertEquals(anchors[code][1], ay, "vertical anchor of code " + code);
			assertEquals(code, chart.getLegend().getPosition());
		}
		assertEquals(new Rectangle(), legend(chart, 0, 1).computeBounds(g, 1.0), "code 0: no legend");
	}

	@Test
	void thePlotMakesRoomOnTheLegendsSide() {
		ChartElement chart = chart("2001", "2002", "2003");
		legend(chart, 1, 1);
		chart.computeLayout(g, 1.0);
		assertTrue(chart.getPlotRect().y >= chart.getLegendRect().y + chart.getLegendRect().height, "top legend, plot below");
		legend(chart, 2, 1);
		chart.computeLayout(g, 1.0);
		assertTrue(chart.getPlotRect().x >= chart.getLegendRect().x + chart.getLegendRect().width, "left legend, plot right");
		legend(chart, 3, 1);
		chart.computeLayout(g, 1.0);
		assertTrue(chart.getPlotRect().x + chart.getPlotRect().width <= chart.getLegendRect().x, "right legend, plot left");
	}

	@Test
	void columnsAndEmptyLegends() {
		ChartElement chart = chart("a", "b", "c", "d");
		Rectangle one = legend(chart, 4, 1).computeBounds(g, 1.0);
		Rectangle two = legend(chart, 4, 2).computeBounds(g, 1.0);
		assertTrue(two.width > one.width && two.height < one.height, "two columns: wider and lower");
		Rectangle none = legend(chart(), 3, 1).computeBounds(g, 1.0);
		assertTrue(none.height > 0, "an empty legend is an empty frame");
		// A limit of zero columns is only required not to throw; its bounds are not checked.
		legend(chart, 3, 0).computeBounds(g, 1.0);
	}

	@Test
	void constructorKeepsItsStyle() {
		ChartElement chart = chart("a");
		Legend l = legend(chart, 7, 3);
		assertEquals(7, l.getLayout());
		assertEquals(Color.blue, l.getTextColor());
		assertEquals(3, l.getMaxItems());
		// A legend built from the chart alone must not equal one with this style.
		assertFalse(l.equals(new Legend(chart)));
	}
}
