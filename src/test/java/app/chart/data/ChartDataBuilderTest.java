/*
 * Checks how ChartDataBuilder and ChartDataParser turn comma-split rows into labels, categories
 * and a value cube, which the assertions index as cube[series][category][label]. It also checks
 * how histogram bins are sized and counted.
 */
package app.chart.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The rules that turn rows into labels, categories, the cube and histogram bins. */
class ChartDataBuilderTest {

	/**
	 * The -1 limit keeps trailing empty fields, so "2002,Video,3," splits into four cells, the
	 * last one empty.
	 */
	static Vector<String[]> rows(String... cells) {
		Vector<String[]> v = new Vector<String[]>();
		for (String r : cells)
			v.add(r.split(",", -1));
		return v;
	}

	@Test
	void labelsAndCategoriesInRowOrderWithCellsCombined() {
		ChartDataBuilder b = new ChartDataBuilder();
		Vector<String[]> data = rows("2002,Video,3,", "2001,Audio,5,", "2002,Video,4,", "2001,Video,1,");
		// Video on 2002 sums 3 and 4 to 7; labels and categories keep the order in which they
		// first appear.
		b.build(data, 0, 0, new DataOption(DataOption.SUM, false));
		assertArrayEquals(new String[] { "2002", "2001" }, b.getLabels());
		assertArrayEquals(new String[] { "Video", "Audio" }, b.getCategories());
		assertArrayEquals(new String[] { "" }, b.getSeriesNames());
		assertEquals("7", b.getDataCube()[0][0][0]);
		assertEquals("1", b.getDataCube()[0][0][1]);
		assertNull(b.getDataCube()[0][1][0], "no row on Audio 2002");
		// With the flag set the labels come out sorted, and Video on 2002 averages (3 + 4) / 2 =
		// 3.5.
		b.build(data, 0, 0, new DataOption(DataOption.AVERAGE, true));
		assertArrayEquals(new String[] { "2001", "2002" }, b.getLabels());
		assertEquals("3.5", b.getDataCube()[0][0][1]);
		b.buildRaw(data, 0, 0);
		assertEquals("4", b.getDataCube()[0][0][0], "raw: the last row stands");
		// Only rows 1 and 2 are read, so Audio is the first category and Video on 2002 holds just
		// 4.
		b.build(data, 1, 3, new DataOption(DataOption.SUM, false));
		assertArrayEquals(new String[] { "2001", "2002" }, b.getLabels(), "rows 1 and 2 only");
		assertEquals("4", b.getDataCube()[0][1][1]);
	}

	@Test
	void pointsAndBubblesSortNumerically() {
		ChartDataBuilder b = new ChartDataBuilder();
		// Rows are x, y, value, empty, size. Labels sort as numbers, putting 9 before 10 where
		// string order would put "10" first; category 1 on label 10 takes 7 and size 30 from the
		// third row.
		b.buildBubble(rows("10,2,5,,40", "9,1,6,,20", "10,1,7,,30"));
		assertArrayEquals(new String[] { "9", "10" }, b.getLabels());
		assertArrayEquals(new String[] { "1", "2" }, b.getCategories());
		assertEquals("7", b.getDataCube()[0][0][1]);
		assertEquals("30", b.getExtraDataCube()[0][0][1]);
		assertNull(b.getDataCube()[0][1][0]);
	}

	@Test
	void fieldNamesAndMatrixBecomeCategories() {
		ChartDataBuilder b = new ChartDataBuilder();
		// The first field is the label and the other field names become categories, so High on
		// 2001 is 30.
		b.buildWithFieldNames(rows("2001,20,30,10", "2002,15,,5"), new String[] { "L", "Mid", "High", "Low" }, 0, 0,
				new DataOption(DataOption.SUM, false));
		assertArrayEquals(new String[] { "Mid", "High", "Low" }, b.getCategories());
		assertEquals("30", b.getDataCube()[0][1][0]);
		assertNull(b.getDataCube()[0][1][1], "an empty field is no value");
		assertEquals("5", b.getDataCube()[0][2][1]);
		// The first row supplies the categories and the first column the labels; B on y is 4.
		b.buildDirect(rows(",A,B", "x,1,2", "y,3,4"), 0, 0, new DataOption(DataOption.SUM, false));
		assertArrayEquals(new String[] { "A", "B" }, b.getCategories());
		assertArrayEquals(new String[] { "x", "y" }, b.getLabels());
		assertEquals("4", b.getDataCube()[0][1][1]);
	}

	@Test
	void distributionTakesItsGroupAndWeights() {
		ChartDataBuilder b = new ChartDataBuilder();
		// Only group 1 rows count, each weighted by its third field: 950 gets 1 + 3 = 4, and the
		// group 2 row is left out.
		b.buildDistribution(rows("950,1,1,", "550,1,2,", "950,1,3,", "700,2,5,"), 1, 1);
		assertArrayEquals(new String[] { "550", "950" }, b.getLabels());
		assertEquals("4", b.getDataCube()[0][0][1]);
		b.buildDistribution(rows("950,1,1,", "950,1,3,"), 1, 0);
		assertEquals("2", b.getDataCube()[0][0][0], "unweighted: one per row");
	}

	@Test
	void histogramBins() {
		String[] labels = new String[6];
		String[][][] cube = new String[1][1][6];
		// Group 1 holds 0, 1, 4, 6 and 8. Sturges gives ceil(log2 5 + 1) = 4 bins of width 2 over
		// 0 to 8, which count 2, 0, 1 and 2, with 8 in the last bin.
		ChartDataParser.parse(rows("0,1,0,", "1,1,1,", "4,1,4,", "6,1,6,", "8,1,8,", "5,2,5,"), 1, new BinSetting(0), labels, cube);
		assertArrayEquals(new String[] { "0~2", "2~4", "4~6", "6~8", null, null }, labels,
				"Sturges: 4 bins for 5 values of group 1");
		assertArrayEquals(new String[] { "2", "0", "1", "2", null, null }, cube[0][0],
				"the maximum falls in the last, closed bin");
		labels = new String[6];
		// BinSetting(2) gives two bins, so the range 0 to 8 splits at 4.
		ChartDataParser.parse(rows("0,1,0,", "8,1,8,"), 1, new BinSetting(2), labels, cube);
		assertEquals("4~8", labels[1]);
	}
}
