package app.chart.series;

import app.chart.element.ChartElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import render.ShapeRenderer;
import style.Gradient;

/**
 * Kind 18: the contour of z over x (labels) and y (categories), z in cube[0][y][x]. The plane is
 * rasterised, each cell's z interpolated from the data points (inverse squared distance), and
 * cells are filled by level (useFillColor) or the borders between levels drawn. The levels are
 * seriesLimit equal steps of min..max z, or the tops given by setLevelValues; their colours run
 * from the chart's colour to its second colour.
 */
public class ContourSeries extends ChartSeries implements Gradient {

	private static final int CELLS = 60;

	private boolean useFillColor = true;
	private int seriesLimit = 10;
	private float[] levelValues;

	public ContourSeries(ChartElement chart) {
		super(18, chart);
	}

	public boolean isUseFillColor() {
		return useFillColor;
	}

	public void setUseFillColor(boolean useFillColor) {
		this.useFillColor = useFillColor;
	}

	public int getSeriesLimit() {
		return seriesLimit;
	}

	public void setSeriesLimit(int seriesLimit) {
		this.seriesLimit = seriesLimit;
	}

	/** The tops of the levels that were set, or null for equal steps of min..max. */
	public float[] getLevelValues() {
		return levelValues;
	}

	/** Sets the tops of the levels; values that are not one per level (or null) go back to equal steps. */
	public void setLevelValues(float[] levels) {
		levelValues = levels != null && levels.length == seriesLimit && seriesLimit > 0 ? levels.clone() : null;
	}

	public int getSteps() {
		return seriesLimit;
	}

	public float getMinValue() {
		return (float) extreme(false);
	}

	public float getMaxValue() {
		return (float) extreme(true);
	}

	private double extreme(boolean max) {
		String[][][] cube = chart.getDataCube();
		double r = Double.NaN;
		if (cube == null || cube.length == 0)
			return 0;
		for (String[] row : cube[0])
			for (String s : row) {
				double v = num(s);
				if (!Double.isNaN(v))
					r = Double.isNaN(r) ? v : max ? Math.max(r, v) : Math.min(r, v);
			}
		return Double.isNaN(r) ? 0 : r;
	}

	/** The level a value falls in: the first whose top it does not pass. */
	int level(float value, float min, float max) {
		int steps = Math.max(seriesLimit, 1);
		if (levelValues != null) {
			for (int i = 0; i < levelValues.length; i++)
				if (value <= levelValues[i])
					return i;
			return levelValues.length - 1;
		}
		if (max <= min)
			return 0;
		int i = (int) Math.ceil((value - min) / (max - min) * steps - 1e-6) - 1;
		return Math.max(0, Math.min(steps - 1, i));
	}

	public Color colorAt(float value, float min, float max) {
		int steps = Math.max(seriesLimit, 1);
		float t = steps == 1 ? 0 : level(value, min, max) / (float) (steps - 1);
		Color a = chart.getColor(), b = chart.getSecondColor();
		return new Color(Math.round(a.getRed() + (b.getRed() - a.getRed()) * t),
				Math.round(a.getGreen() + (b.getGreen() - a.getGreen()) * t),
				Math.round(a.getBlue() + (b.getBlue() - a.getBlue()) * t));
	}

	@Override
	public double[] xRange() {
		return numbers(chart.getLabels());
	}

	@Override
	public double[] valueRange() {
		return numbers(chart.getCategories());
	}

	private static double[] numbers(String[] texts) {
		double lo = Double.NaN, hi = Double.NaN;
		for (String s : texts) {
			double v = num(s);
			if (!Double.isNaN(v)) {
				lo = Double.isNaN(lo) ? v : Math.min(lo, v);
				hi = Double.isNaN(hi) ? v : Math.max(hi, v);
			}
		}
		return Double.isNaN(lo) ? null : new double[] { lo, hi };
	}

	@Override
	protected void draw(Graphics2D g, Rectangle2D a, double zoom) {
		String[] xs = chart.getLabels(), ys = chart.getCategories();
		int n = 0;
		double[][] pts = new double[xs.length * ys.length][];
		for (int c = 0; c < ys.length; c++)
			for (int l = 0; l < xs.length; l++) {
				double x = num(xs[l]), y = num(ys[c]), z = num(cell(c, l));
				if (!Double.isNaN(x) && !Double.isNaN(y) && !Double.isNaN(z))
					pts[n++] = new double[] { vx(x, a), vy(y, a), z };
			}
		if (n == 0)
			return;
		float min = getMinValue(), max = getMaxValue();
		double cw = a.getWidth() / CELLS, ch = a.getHeight() / CELLS;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		int[][] lv = new int[CELLS][CELLS];
		for (int i = 0; i < CELLS; i++)
			for (int j = 0; j < CELLS; j++)
				lv[i][j] = level((float) interpolate(pts, n, a.getX() + (i + 0.5) * cw, a.getY() + (j + 0.5) * ch), min, max);
		for (int i = 0; i < CELLS; i++)
			for (int j = 0; j < CELLS; j++) {
				float top = levelTop(lv[i][j], min, max);
				g.setColor(selection != null ? selection.getColor() : colorAt(top, min, max));
				double x = a.getX() + i * cw, y = a.getY() + j * ch;
				if (useFillColor)
					g.fill(new Rectangle2D.Double(x, y, cw + 0.5, ch + 0.5));
				else {
					if (i + 1 < CELLS && lv[i + 1][j] != lv[i][j])
						g.fill(new Rectangle2D.Double(x + cw - zoom / 2, y, zoom, ch));
					if (j + 1 < CELLS && lv[i][j + 1] != lv[i][j])
						g.fill(new Rectangle2D.Double(x, y + ch - zoom / 2, cw, zoom));
				}
			}
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.black);
		for (int k = 0; k < n; k++) {
			ShapeRenderer.mark(g, pts[k][0], pts[k][1], 1, 2 * zoom, (float) zoom, 255);
			record(0, pts[k][0], pts[k][1], String.valueOf(pts[k][2]));
		}
	}

	private float levelTop(int level, float min, float max) {
		return levelValues != null ? levelValues[level] : min + ((level + 1) * (max - min)) / Math.max(seriesLimit, 1);
	}

	/** z at a device point: the inverse squared distance mean of the data points (their own z on them). */
	private static double interpolate(double[][] pts, int n, double x, double y) {
		double sw = 0, sz = 0;
		for (int k = 0; k < n; k++) {
			double d = (pts[k][0] - x) * (pts[k][0] - x) + (pts[k][1] - y) * (pts[k][1] - y);
			if (d < 1e-9)
				return pts[k][2];
			sw += 1 / d;
			sz += pts[k][2] / d;
		}
		return sz / sw;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && useFillColor == ((ContourSeries) o).useFillColor
				&& seriesLimit == ((ContourSeries) o).seriesLimit;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
