/*
 * Draws a red line across the chart's series area at a set value: horizontal, or vertical for kind
 * 9, placed by the value axis (axis 1) as last scaled and labelled in that axis's format. Nothing
 * is drawn when the value is NaN or outside the axis min..max.
 */
package app.chart.element;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

/** A reference line of a chart, when one is set: a red line across the plot at a value, with its value. */
public class ExtraRenderer implements Cloneable {

	private ChartElement chart;
	private double value = Double.NaN;

	public ExtraRenderer(ChartElement chart) {
		this.chart = chart;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	/** The value the line marks on the value axis; NaN for none. */
	public void setValue(double value) {
		this.value = value;
	}

	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		Axis axis = chart.getElementRenderer().getAxes()[1];
		// NaN fails every comparison, so without isNaN it would pass both range checks.
		if (Double.isNaN(value) || value < axis.getMin() || value > axis.getMax())
			return;
		Rectangle r = chart.getSeriesRect();
		double f = axis.fraction(value);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(Color.red);
		g2.setStroke(new BasicStroke((float) (1.5 * zoom)));
		g2.setFont(new Font(ChartDefaults.DEFAULT_FONT_NAME, Font.PLAIN, (int) Math.max(1, Math.round(8 * zoom))));
		if (chart.getKind() == 9) {
			double x = xOff + (r.x + f * r.width) * zoom;
			g2.draw(new Line2D.Double(x, yOff + r.y * zoom, x, yOff + (r.y + r.height) * zoom));
			g2.drawString(axis.format(value), (float) (x + 2 * zoom), (float) (yOff + r.y * zoom + 8 * zoom));
		} else {
			// Fraction 0 is the bottom edge: r.y=10, height=100, f=0.25 gives 85 before zoom and
			// offset.
			double y = yOff + (r.y + r.height - f * r.height) * zoom;
			g2.draw(new Line2D.Double(xOff + r.x * zoom, y, xOff + (r.x + r.width) * zoom, y));
			g2.drawString(axis.format(value), (float) (xOff + (r.x + r.width) * zoom - 30 * zoom), (float) (y - 2 * zoom));
		}
		g2.dispose();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Shallow: the clone shares the same chart.
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		// Double.compare counts NaN equal to NaN, so two unset lines are equal.
		return o instanceof ExtraRenderer && Double.compare(((ExtraRenderer) o).value, value) == 0;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value);
	}
}
