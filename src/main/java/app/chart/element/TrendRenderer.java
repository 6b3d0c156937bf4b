package app.chart.element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;

/**
 * The trend lines of a chart, when switched on: per category of the first series, the least
 * squares line through the points it painted, dashed in the category's colour across its points.
 */
public class TrendRenderer implements Cloneable {

	private ChartElement chart;
	private boolean visible;

	public TrendRenderer(ChartElement chart) {
		this.chart = chart;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		if (!visible)
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setStroke(new BasicStroke((float) (1.5 * zoom), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
				new float[] { (float) (5 * zoom), (float) (3 * zoom) }, 0f));
		boolean single = chart.getCategories().length == 1;
		for (Map.Entry<Integer, List<Point2D.Double>> e : chart.getElements()[0].getTrack().entrySet()) {
			double[] line = fit(e.getValue());
			if (line == null)
				continue;
			List<Point2D.Double> p = e.getValue();
			double x1 = p.get(0).x, x2 = p.get(p.size() - 1).x;
			g2.setColor(single ? Color.darkGray : new Color(chart.getColors()[e.getKey() % 30]).darker());
			g2.draw(new Line2D.Double(x1, line[0] + line[1] * x1, x2, line[0] + line[1] * x2));
		}
		g2.dispose();
	}

	/** {intercept, slope} of the least squares line, or null for fewer than two distinct x. */
	static double[] fit(List<Point2D.Double> points) {
		int n = points.size();
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (Point2D.Double p : points) {
			sx += p.x;
			sy += p.y;
			sxx += p.x * p.x;
			sxy += p.x * p.y;
		}
		double d = n * sxx - sx * sx;
		if (n < 2 || Math.abs(d) < 1e-9)
			return null;
		double slope = (n * sxy - sx * sy) / d;
		return new double[] { (sy - slope * sx) / n, slope };
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TrendRenderer && ((TrendRenderer) o).visible == visible;
	}

	@Override
	public int hashCode() {
		return visible ? 1 : 0;
	}
}
