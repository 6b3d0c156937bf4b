package app.chart.series;

import app.chart.data.BinSetting;
import app.chart.data.ChartDataParser;
import app.chart.element.ChartElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * A distribution series (kinds 11 to 15): the histogram of the values (labels, each counted
 * cube[0][0][i] times) on a numeric x axis, with the density curves of its fitted parameters
 * drawn as expected counts per bin (count x bin width x density), in palette colours 1, 2, ...
 */
public abstract class DistributionSeries extends ChartSeries {

	protected String scaleExpr = "";
	protected double scale;

	protected DistributionSeries(int kind, ChartElement chart, double scale) {
		super(kind, chart);
		this.scale = scale;
	}

	/** The scale parameter as an expression on the report form ("" for the built-in value). */
	public String getScaleParameter() {
		return scaleExpr;
	}

	public void setScaleParameter(String expression) {
		scaleExpr = expression;
	}

	/** The evaluated scale the curves are drawn with. */
	public void setScaleParameter(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && scaleExpr.equals(((DistributionSeries) o).scaleExpr);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/** The density of each curve at x. */
	protected abstract double[] densities(double x);

	/** {values, counts} of the sample. */
	protected double[][] sample() {
		String[] labels = categoryLabels();
		double[] v = new double[labels.length], w = new double[labels.length];
		int n = 0;
		for (int i = 0; i < labels.length; i++) {
			double x = num(labels[i]), c = num(cell(0, i));
			if (Double.isNaN(x) || Double.isNaN(c))
				continue;
			v[n] = x;
			w[n++] = c;
		}
		return new double[][] { java.util.Arrays.copyOf(v, n), java.util.Arrays.copyOf(w, n) };
	}

	protected static double total(double[] counts) {
		double t = 0;
		for (double c : counts)
			t += c;
		return t;
	}

	/** {edges, counts} of the histogram; null when there is no value. */
	protected double[][] bins() {
		double[][] s = sample();
		if (s[0].length == 0)
			return null;
		return ChartDataParser.histogram(s[0], s[1], new BinSetting(0).binsFor((int) total(s[1])));
	}

	@Override
	public boolean fromZero() {
		return true;
	}

	@Override
	public double[] xRange() {
		double[][] h = bins();
		if (h == null)
			return null;
		double w = h[0][1] - h[0][0];
		return new double[] { h[0][0] - w, h[0][h[0].length - 1] + w };
	}

	@Override
	public double[] valueRange() {
		double[][] h = bins();
		if (h == null)
			return null;
		double hi = 0;
		for (double c : h[1])
			hi = Math.max(hi, c);
		double[] x = xRange();
		double scale = total(sample()[1]) * (h[0][1] - h[0][0]);
		for (int i = 0; i <= 100; i++)
			for (double d : densities(x[0] + (x[1] - x[0]) * i / 100))
				if (!Double.isNaN(d) && !Double.isInfinite(d))
					hi = Math.max(hi, d * scale);
		return new double[] { 0, hi };
	}

	@Override
	protected void draw(Graphics2D g, Rectangle2D a, double zoom) {
		double[][] h = bins();
		if (h == null)
			return;
		Color bar = palette(0);
		for (int i = 0; i < h[1].length; i++) {
			double x1 = vx(h[0][i], a), x2 = vx(h[0][i + 1], a), y = vy(h[1][i], a);
			Rectangle2D r = new Rectangle2D.Double(x1, y, x2 - x1, a.getMaxY() - y);
			g.setColor(new Color(bar.getRed(), bar.getGreen(), bar.getBlue(), 170));
			g.fill(r);
			g.setColor(bar.darker());
			g.draw(r);
			record(0, r.getCenterX(), y - 2 * zoom, String.valueOf((long) h[1][i]));
		}
		double[] x = xRange();
		double scale = total(sample()[1]) * (h[0][1] - h[0][0]);
		int curves = densities(x[0]).length;
		for (int k = 0; k < curves; k++) {
			Path2D path = new Path2D.Double();
			boolean started = false;
			for (int i = 0; i <= 200; i++) {
				double t = x[0] + (x[1] - x[0]) * i / 200, d = densities(t)[k];
				if (Double.isNaN(d) || Double.isInfinite(d))
					continue;
				double px = vx(t, a), py = vy(Math.min(d * scale, valueAxis().getMax()), a);
				if (started)
					path.lineTo(px, py);
				else
					path.moveTo(px, py);
				started = true;
			}
			g.setColor(palette(k + 1));
			g.setStroke(new BasicStroke((float) (2 * zoom)));
			g.draw(path);
		}
	}

	/** The Weibull density of shape k and scale lambda. */
	static double weibull(double x, double k, double lambda) {
		if (x <= 0)
			return 0;
		double z = x / lambda;
		return k / lambda * Math.pow(z, k - 1) * Math.exp(-Math.pow(z, k));
	}

	/** The exponential density of scale theta from the threshold gamma. */
	static double exponential(double x, double gamma, double theta) {
		return x < gamma ? 0 : Math.exp(-(x - gamma) / theta) / theta;
	}
}
