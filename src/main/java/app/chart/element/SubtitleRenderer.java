/*
 * Paints a chart's subtitle in a fixed 10-point plain font, dark grey, centred over the full
 * element width in a band just below the title block. getHeight both decides whether anything
 * shows and sizes the band, so it is 0 whenever the subtitle is null or empty.
 */
package app.chart.element;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import render.TextRenderer;

/** The caption band of a chart: its subtitle, centred under the title; no room is taken without one. */
public class SubtitleRenderer implements Cloneable {

	private static final Font FONT = new Font(ChartDefaults.DEFAULT_FONT_NAME, Font.PLAIN, 10);

	private ChartElement chart;

	public SubtitleRenderer(ChartElement chart) {
		this.chart = chart;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	public int getHeight() {
		// The band is the font size plus 4, so 14 for the 10-point font.
		return chart.getSubtitle() == null || chart.getSubtitle().length() == 0 ? 0 : FONT.getSize() + 4;
	}

	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		if (getHeight() == 0)
			return;
		LabelRenderer title = chart.getLabelRenderer();
		// The band starts a layout fraction down the element and, when the title shows, below its
		// margin and height too; a title with margin 2 and height 40 pushes it down 42 more.
		int y = chart.getElementHeight() / ChartDefaults.LAYOUT_DIVISOR
				+ (title.isVisible() ? title.getMargin() + title.getHeight() : 0);
		g.setFont(FONT);
		g.setColor(Color.darkGray);
		TextRenderer.draw(g, chart.getSubtitle(), 0, y, chart.getElementWidth(), getHeight(), 1, 0, xOff, yOff, zoom);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		// Only the chart is held, so any two instances are equal, and the constant hash agrees
		// with that.
		return o instanceof SubtitleRenderer;
	}

	@Override
	public int hashCode() {
		return 1;
	}
}
