package app.chart.series;

import app.chart.element.ChartElement;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import render.ShapeRenderer;

/**
 * Kind 13: the Weibull probability plot. Each value t (repeated by its count) in rank i of n is
 * plotted at x = ln t, y = ln(-ln(1 - F)) with the median rank F = (i - 0.3) / (n + 0.4); the line
 * of shape k and scale lambda is y = k (x - ln lambda).
 */
public class ShapeScalePlotSeries extends ShapeScaleSeries {

	public ShapeScalePlotSeries(ChartElement chart) {
		super(13, chart);
	}

	/** The plotted points {x, y}, in rank order. */
	List<double[]> plotPoints() {
		double[][] s = sample();
		List<Double> times = new ArrayList<Double>();
		for (int i = 0; i < s[0].length; i++)
			for (int k = 0; k < Math.round(s[1][i]); k++)
				if (s[0][i] > 0)
					times.add(s[0][i]);
		java.util.Collections.sort(times);
		int n = times.size();
		List<double[]> p = new ArrayList<double[]>();
		for (int i = 1; i <= n; i++) {
			double f = (i - 0.3) / (n + 0.4);
			p.add(new double[] { Math.log(times.get(i - 1)), Math.log(-Math.log(1 - f)) });
		}
		return p;
	}

	private double line(double x) {
		return shape * (x - Math.log(scale));
	}

	@Override
	public boolean fromZero() {
		return false;
	}

	@Override
	public double[] xRange() {
		List<double[]> p = plotPoints();
		if (p.isEmpty())
			return null;
		double lo = p.get(0)[0], hi = p.get(p.size() - 1)[0], pad = Math.max((hi - lo) * 0.05, 0.05);
		return new double[] { lo - pad, hi + pad };
	}

	@Override
	public double[] valueRange() {
		List<double[]> p = plotPoints();
		if (p.isEmpty())
			return null;
		double lo = p.get(0)[1], hi = p.get(p.size() - 1)[1];
		return new double[] { lo, hi };
	}

	@Override
	protected void draw(Graphics2D g, Rectangle2D a, double zoom) {
		List<double[]> p = plotPoints();
		if (p.isEmpty())
			return;
		double[] x = xRange();
		Graphics2D c = (Graphics2D) g.create();
		c.clip(a);
		c.setColor(palette(1));
		c.setStroke(new BasicStroke((float) (2 * zoom)));
		c.draw(new Line2D.Double(vx(x[0], a), vy(line(x[0]), a), vx(x[1], a), vy(line(x[1]), a)));
		c.dispose();
		g.setColor(palette(0));
		for (double[] q : p) {
			double px = vx(q[0], a), py = vy(q[1], a);
			ShapeRenderer.mark(g, px, py, 1, 3 * zoom, (float) zoom, 255);
			record(0, px, py, null);
		}
	}

}
