package app.chart.element;

import java.awt.Font;
import java.awt.Graphics;

import render.TextRenderer;

/**
 * The title block at the top of a chart: the chart's title, centred in the title font of its
 * title data. It is shown when the title is not empty, and takes its margin and height above the plot.
 */
public class LabelRenderer implements HeaderRenderer, Cloneable {

	private ChartElement chart;
	private int margin = 2;
	private int width;
	private int height;

	public LabelRenderer(ChartElement chart) {
		this.chart = chart;
		width = chart.getElementWidth() - chart.getElementWidth() * 2 / ChartDefaults.LAYOUT_DIVISOR;
		height = chart.getElementHeight() / 10;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	public boolean isVisible() {
		return chart.getTitle() != null && chart.getTitle().length() > 0;
	}

	public int getMargin() {
		return margin;
	}

	public int getHeight() {
		return height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSize() {
		return getHeight();
	}

	public int getSpacing() {
		return getMargin();
	}

	/** Paints the title, its font made smaller when the block is lower than the font. */
	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		if (!isVisible())
			return;
		Font font = chart.getTitleData().getFont();
		if (font.getSize() > height)
			font = font.deriveFont((float) Math.max(1, height));
		g.setFont(font);
		g.setColor(chart.getTitleData().getColor());
		int x = chart.getElementWidth() / ChartDefaults.LAYOUT_DIVISOR;
		TextRenderer.draw(g, chart.getTitle(), x, margin, width, height, 1, 1, xOff, yOff, zoom);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LabelRenderer && ((LabelRenderer) o).margin == margin;
	}

	@Override
	public int hashCode() {
		return margin;
	}
}
