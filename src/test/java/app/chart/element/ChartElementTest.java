/*
 * Paints each chart kind into an image through the calls the page layout makes, then checks the
 * result by counting pixels close to expected colours inside the series and legend rectangles the
 * chart reports. Those rectangles are relative to the chart and are moved onto the page by the
 * fixed origin (X, Y). paint stores the chart and the image in fields that count, page and
 * assertAxes read, so a chart must be painted before counting. The viewer's report form holds the
 * arguments that a series formula reads.
 */
package app.chart.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.series.ShapeScaleSeries;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ReportForm;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Each chart family painted through ChartElement the way the page layout calls it. */
class ChartElementTest {

	/**
	 * Chart origin on the page; the 440 by 320 image holds the 400 by 300 chart drawn there, with
	 * a margin.
	 */
	static final int X = 20, Y = 10;
	final UbiViewer viewer = new UbiViewer();
	BufferedImage img;
	ChartElement chart;

	ChartElementTest() {
		// Gives the viewer a report form; the distribution test fills its argument lists.
		viewer.reportForm = new ReportForm(viewer);
	}

	static Vector<String[]> rows(String... cells) {
		Vector<String[]> v = new Vector<String[]>();
		for (String r : cells)
			v.add(r.split(",", -1));
		return v;
	}

	/** The layout's calls: create, set the viewer, load the rows (by field names when given), paint. */
	ChartElement paint(int kind, boolean drawn, Vector<String[]> rows, String[] fieldNames) {
		chart = new ChartElement(X, Y, 400, 300, kind);
		chart.setViewer(viewer);
		chart.setDrawn(drawn);
		if (rows != null && fieldNames != null)
			chart.loadDataWithNames(rows, fieldNames);
		else if (rows != null)
			chart.loadData(rows);
		img = new BufferedImage(440, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		chart.paint(g, 0, 0, 1.0);
		g.dispose();
		return chart;
	}

	/** A chart-relative rectangle on the page. */
	static Rectangle page(Rectangle r) {
		return new Rectangle(X + r.x, Y + r.y, r.width, r.height);
	}

	int count(Rectangle r, Color c) {
		int n = 0;
		// Counts the pixels of r, clipped to the image, whose channel differences from c add up to
		// less than 40: (110, 115, 110) counts against (100, 100, 100), at a distance of 35.
		for (int x = Math.max(0, r.x); x < Math.min(img.getWidth(), r.x + r.width); x++)
			for (int y = Math.max(0, r.y); y < Math.min(img.getHeight(), r.y + r.height); y++) {
				Color p = new Color(img.getRGB(x, y));
				if (Math.abs(p.getRed() - c.getRed()) + Math.abs(p.getGreen() - c.getGreen())
						+ Math.abs(p.getBlue() - c.getBlue()) < 40)
					n++;
			}
		return n;
	}

	static Color palette(int i) {
		return new Color(ChartDefaults.DEFAULT_COLORS[i]);
	}

	/** A translucent bubble colour over the plot background. */
	static Color over(Color c) {
		Color bg = new Color(0xF4F6FA);
		// Blends with alpha 170/255 over the plot background 0xF4F6FA: a red channel of 255 over
		// 0xF4 (244) gives 170 + 81.3, which truncates to 251.
		double a = 170 / 255.0;
		return new Color((int) (c.getRed() * a + bg.getRed() * (1 - a)), (int) (c.getGreen() * a + bg.getGreen() * (1 - a)),
				(int) (c.getBlue() * a + bg.getBlue() * (1 - a)));
	}

	/** The axis lines run along the left and bottom of the series area. */
	void assertAxes() {
		Rectangle s = page(chart.getSeriesRect());
		// A one pixel column on the left edge, 5 pixels in from each end, must be dark grey for
		// more than half the plot height; the next line checks the row just below the plot in the
		// same way.
		assertTrue(count(new Rectangle(s.x, s.y + 5, 1, s.height - 10), Color.darkGray) > s.height / 2);
		assertTrue(count(new Rectangle(s.x + 5, s.y + s.height, s.width - 10, 1), Color.darkGray) > s.width / 2);
	}

	@Test
	void barsOfFourCategoriesWithAxesAndLegend() {
		// Kind 1 with the drawn flag draws bars and a legend; the four categories take palette
		// colours 0 to 3.
		paint(1, true, rows("2002,Computer,30,", "2003,Computer,55,", "2002,Video,36,", "2003,Video,13,",
				"2002,Audio,75,", "2003,Audio,62,", "2002,Etc.,65,", "2003,Etc.,60,"), null);
		Rectangle s = page(chart.getSeriesRect()), legend = page(chart.getLegendRect());
		assertTrue(legend.x > s.x + s.width, "the legend (code 3) sits right of the plot");
		for (int c = 0; c < 4; c++) {
			assertTrue(count(s, palette(c)) > 200, "bars of category " + c);
			assertTrue(count(legend, palette(c)) > 20, "legend box of category " + c);
		}
		assertAxes();
	}

	@Test
	void lineThroughItsPoints() {
		paint(4, false, rows("2001,S,12,", "2002,S,38,", "2003,S,26,"), null);
		Rectangle s = page(chart.getSeriesRect());
		assertTrue(count(s, palette(0)) > 100);
		// the highest point (38) is near the top of the value axis, the lowest near its lower end
		Rectangle top = new Rectangle(s.x, s.y, s.width, s.height / 4);
		assertTrue(count(top, palette(0)) > 10);
		assertEquals(0, count(page(chart.getLegendRect()), palette(0)), "no legend for a line without the drawn flag");
		assertAxes();
	}

	@Test
	void pieSlicesPerLabelWithTheirLegend() {
		paint(6, false, rows("A,S,10,", "B,S,30,", "C,S,60,"), null);
		Rectangle s = page(chart.getSeriesRect()), legend = page(chart.getLegendRect());
		int[] slices = new int[3];
		for (int l = 0; l < 3; l++) {
			slices[l] = count(s, palette(l));
			assertTrue(count(legend, palette(l)) > 20);
		}
		// Values 10, 30 and 60 should give slices of increasing area.
		assertTrue(slices[2] > slices[1] && slices[1] > slices[0], "slices grow with their values");
	}

	@Test
	void stockCandles() {
		// Each row is a date and four price fields named by STOCK_FIELD_NAMES; the first candle
		// lies in the left half and the second in the right.
		paint(8, false, rows("20240101,10,12,13,9", "20240102,12,11,14,10"), ChartDefaults.STOCK_FIELD_NAMES);
		Rectangle s = page(chart.getSeriesRect());
		assertTrue(count(new Rectangle(s.x, s.y, s.width / 2, s.height), palette(0)) > 100, "rising candle");
		assertTrue(count(new Rectangle(s.x + s.width / 2, s.y, s.width / 2, s.height), palette(1)) > 100, "falling candle");
		assertAxes();
	}

	@Test
	void histogramBars() {
		// The values 1, 3, 3, 5 and 9 give four bins of width 2 from 1 to 9; bin 1, 3~5, holds the
		// two 3s.
		paint(10, false, rows("1,1,1,", "3,1,3,", "3,1,3,", "5,1,5,", "9,1,9,"), null);
		assertEquals("1~3", chart.getLabels()[0]);
		assertEquals("2", chart.getDataCube()[0][0][1]);
		assertEquals(null, chart.getLabels()[4], "four bins for five values, the last slot unused");
		assertTrue(count(page(chart.getSeriesRect()), palette(0)) > 500);
		assertAxes();
	}

	@Test
	void distributionCurveFollowsTheFormArgument() {
		// The form argument K is 2, so the shape formula K * 2 evaluates to 4 when the data loads.
		viewer.reportForm.getArgInfo().getNames().add("K");
		viewer.reportForm.getArgInfo().getValues().add("2");
		Vector<String[]> data = rows("500,1,2,", "700,1,5,", "900,1,9,", "1100,1,4,", "1300,1,1,");
		chart = new ChartElement(X, Y, 400, 300, 12);
		((ShapeScaleSeries) chart.getElements()[0]).setShapeParameter("K * 2");
		((ShapeScaleSeries) chart.getElements()[0]).setScaleParameter("1000");
		chart.setViewer(viewer);
		chart.loadData(data);
		ShapeScaleSeries s = (ShapeScaleSeries) chart.getElements()[0];
		assertEquals(4.0, s.getShape());
		assertEquals(1000.0, s.getScale());
		img = new BufferedImage(440, 320, BufferedImage.TYPE_INT_RGB);
		chart.paint(img.createGraphics(), 0, 0, 1.0);
		int curve4 = count(page(chart.getSeriesRect()), palette(1));
		assertTrue(curve4 > 50, "the curve is drawn");
		// Raising K to 10 and loading again re-evaluates the formula to 20.
		viewer.reportForm.getArgInfo().getValues().set(0, "10");
		chart.loadData(data);
		assertEquals(20.0, s.getShape());
		img = new BufferedImage(440, 320, BufferedImage.TYPE_INT_RGB);
		chart.paint(img.createGraphics(), 0, 0, 1.0);
		assertNotEquals(curve4, count(page(chart.getSeriesRect()), palette(1)), "another shape, another curve");
		assertAxes();
	}

	@Test
	void rangeMarksAndTheirLegendPastThreeCategories() {
		// A label plus four value fields gives one category more than three.
		paint(17, false, rows("2001,20,30,10,5", "2002,15,25,5,3"), new String[] { "Label", "Mid", "High", "Low", "Min" });
		Rectangle legend = page(chart.getLegendRect());
		assertTrue(count(legend, palette(1)) > 5, "the first mark in the legend");
		assertTrue(count(page(chart.getSeriesRect()), palette(1)) > 20, "mid marks");
		assertAxes();
	}

	@Test
	void contourLevelsAndColourScale() {
		// Rows give x, y and a value. Corner (0, 0) holds 1 and (10, 10) holds 9, so the low
		// colour fills the lower left and the second colour the upper right.
		paint(18, false, rows("0,0,1,1", "10,0,1,1", "0,10,1,1", "10,10,9,1"), null);
		Rectangle s = page(chart.getSeriesRect());
		Color low = ChartDefaults.DEFAULT_COLOR, high = chart.getSecondColor();
		assertTrue(count(new Rectangle(s.x, s.y + s.height / 2, s.width / 3, s.height / 2), low) > 100, "low corner");
		assertTrue(count(new Rectangle(s.x + s.width * 3 / 4, s.y, s.width / 4, s.height / 6), high) > 50, "high corner");
		Rectangle legend = page(chart.getLegendRect());
		assertTrue(count(legend, low) > 20 && count(legend, high) > 20, "the colour scale runs from low to high");
	}

	@Test
	void bubblesSizedByTheirFifthColumn() {
		// The first bubble, at 10 with size 100, lies lower left; the second, at 30 with size 1,
		// lies upper right and must cover under a quarter of the first's pixels.
		paint(19, true, rows("10,A,10,,100", "30,B,30,,1"), null);
		Rectangle s = page(chart.getSeriesRect());
		int big = count(new Rectangle(s.x, s.y + s.height / 2, s.width / 2, s.height / 2), over(palette(0)));
		int small = count(new Rectangle(s.x + s.width / 2, s.y, s.width / 2, s.height / 2), over(palette(1)));
		assertTrue(big > 4 * small && small > 0);
		assertTrue(count(page(chart.getLegendRect()), palette(1)) > 20);
	}

	@Test
	void emptyDataPaintsThePreviewOnly() {
		// With no rows, the sample preview's plot background must fill over half the plot, and the
		// sample's labels must be empty afterwards.
		paint(1, false, null, null);
		Rectangle s = page(chart.getSeriesRect());
		assertTrue(count(s, new Color(0xF4F6FA)) > s.width * s.height / 2, "the plot of the sample");
		assertEquals(0, count(s, palette(1)), "no series");
		assertEquals(0, chart.getLabels().length, "the sample is cleared");
	}

	@Test
	void aCloneEqualsItsOriginal() {
		chart = new ChartElement(X, Y, 400, 300, 1);
		chart.setViewer(viewer);
		chart.loadData(rows("2001,S,12,", "2002,S,38,"));
		assertTrue(chart.equals((ChartElement) chart.clone()));
	}
}
