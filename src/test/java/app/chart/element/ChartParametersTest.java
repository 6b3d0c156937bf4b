/*
 * Exercises how chart series parameters are resolved. PropertyEvaluator computes expressions over
 * a ReportForm's argument names and values. Kind-12 and kind-15 sample charts keep their preset
 * parameters until real rows are loaded. A kind-18 contour series maps values to colours through
 * equal steps or explicit level tops. One test points System.out at a buffer to watch for a logged
 * marker, and its finally block always puts the original stream back.
 */
package app.chart.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.chart.series.ContourSeries;
import app.chart.series.ShapeScaleSeries;
import com.quadebex.viewer.report.preview.UbiViewer;
import form.ReportForm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Series parameters: expressions against the form, the built-in samples that skip them, contour levels. */
class ChartParametersTest {

	@Test
	void expressionsReadTheFormArguments() {
		// Names and values are appended in the same order, so SHAPE pairs with 2.5 and FILL with
		// false by index.
		ReportForm form = new ReportForm(null);
		form.getArgInfo().getNames().add("SHAPE");
		form.getArgInfo().getValues().add("2.5");
		form.getArgInfo().getNames().add("FILL");
		form.getArgInfo().getValues().add("false");
		// The third argument is the default and the fourth the expression: (2.5 + 1) * 2 gives 7,
		// written without a fraction.
		assertEquals("7", PropertyEvaluator.evaluate(form, null, "1", "(SHAPE + 1) * 2", "String"));
		assertEquals("1.25", PropertyEvaluator.evaluate(form, null, "1", "SHAPE / 2", "String"));
		assertEquals("6.5", PropertyEvaluator.evaluate(form, null, "6.5", " ", "String"), "empty: the default");
		assertEquals("false", PropertyEvaluator.evaluate(form, null, "true", "FILL", "boolean"));
		assertEquals("-3", PropertyEvaluator.evaluate(form, null, "1", "-3", "String"));
		assertThrows(IllegalArgumentException.class, () -> PropertyEvaluator.evaluate(form, null, "1", "NOPE * 2", "String"));
		assertThrows(IllegalArgumentException.class, () -> PropertyEvaluator.evaluate(form, null, "1", "2 +", "String"));
	}

	@Test
	void builtInSamplesKeepTheirParameters() {
		UbiViewer viewer = new UbiViewer();
		viewer.reportForm = new ReportForm(viewer);
		ChartElement chart = new ChartElement(0, 0, 300, 200, 12);
		chart.setViewer(viewer);
		ShapeScaleSeries s = (ShapeScaleSeries) chart.getElements()[0];
		s.setShapeParameter("3");
		// While the chart still shows its built-in sample, the parameter set above is ignored and
		// the shape stays 6.30634; loading a real row evaluates it to 3.
		chart.applyDistributionDefaults();
		assertEquals(6.30634, s.getShape(), 1e-9, "the sample is drawn with its own parameters");
		Vector<String[]> rows = new Vector<String[]>();
		rows.add(new String[] { "100", "1", "1", "" });
		chart.loadData(rows);
		assertEquals(3.0, s.getShape(), 1e-9);

		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The finally block restores the console even when an assertion fails.
		System.setOut(new PrintStream(log));
		try {
			ChartElement noViewer = new ChartElement(0, 0, 300, 200, 15);
			noViewer.applyScaleParameterDefaults();
			assertFalse(log.toString().contains("에러"), "the kind-15 sample is recognised, nothing is evaluated");
			noViewer.loadData(rows);
			assertTrue(log.toString().contains("에러"), "other rows are evaluated (here without a viewer)");
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void contourLevelsFromTheSeriesLimit() {
		ChartElement chart = new ChartElement(0, 0, 300, 200, 18);
		Vector<String[]> rows = new Vector<String[]>();
		rows.add(new String[] { "0", "0", "0", "1" });
		rows.add(new String[] { "1", "1", "10", "1" });
		chart.loadData(rows);
		ContourSeries c = (ContourSeries) chart.getElements()[0];
		assertEquals(10, c.getSteps());
		// Ten equal steps over 0..10 are each 1 wide and include their top: 1 is in the first
		// step, 10 in the last, and 1.5 and 2 share the step (1, 2].
		assertEquals(chart.getColor(), c.colorAt(1f, 0f, 10f), "the first step");
		assertEquals(chart.getSecondColor(), c.colorAt(10f, 0f, 10f), "the last step");
		assertEquals(c.colorAt(2f, 0f, 10f), c.colorAt(1.5f, 0f, 10f), "one step, one colour");
		c.setSeriesLimit(2);
		c.setLevelValues(new float[] { 8f, 10f });
		assertEquals(chart.getColor(), c.colorAt(7f, 0f, 10f), "levels set by their tops");
		c.setLevelValues(new float[] { 8f });
		// One level against a limit of 2 is not used; two equal steps over 0..10 split at 5, so 7
		// falls in the second.
		assertEquals(chart.getSecondColor(), c.colorAt(7f, 0f, 10f), "a level list of another size falls back to equal steps");
	}
}
