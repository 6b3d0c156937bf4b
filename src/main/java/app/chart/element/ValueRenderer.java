package app.chart.element;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * The value labels of a chart: the texts the first series left at its bars' ends and slices
 * when it was painted (kind 9 always, pies when the drawn flag is set).
 */
public class ValueRenderer implements Cloneable {

	private ChartElement chart;
	private boolean enabled = true;
	private int fontSize = ChartDefaults.DEFAULT_FONT_SIZE;

	public ValueRenderer(ChartElement chart) {
		this.chart = chart;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** The width of one character column of the labels. */
	public int getUnitWidth() {
		return fontSize;
	}

	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		if (!enabled)
			return;
		g.setFont(new Font(ChartDefaults.DEFAULT_FONT_NAME, Font.PLAIN, (int) Math.max(1, Math.round(fontSize * zoom))));
		g.setColor(Color.black);
		for (Object[] p : chart.getElements()[0].getValuePoints())
			g.drawString((String) p[2], (int) Math.round((Double) p[0]), (int) Math.round((Double) p[1]));
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ValueRenderer && ((ValueRenderer) o).enabled == enabled && ((ValueRenderer) o).fontSize == fontSize;
	}

	@Override
	public int hashCode() {
		return fontSize;
	}
}
