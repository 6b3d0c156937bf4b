package app.chart.element;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * The titles of a chart's axes: the x title under the tick labels, the value title turned up the
 * left side (the axes are the other way round for kind 9). The element renderer hands it the
 * series area when it lays the plot out, and keeps room for the titles that are set.
 */
public class AxisRenderer implements Cloneable {

	private static final Font FONT = new Font(ChartDefaults.DEFAULT_FONT_NAME, Font.BOLD, ChartDefaults.DEFAULT_FONT_SIZE);

	private String xTitle = "";
	private String yTitle = "";
	private Rectangle area = new Rectangle();
	private int leftBand;
	private int bottomBand;

	public AxisRenderer() {
	}

	public void setTitles(String xTitle, String yTitle) {
		this.xTitle = xTitle == null ? "" : xTitle;
		this.yTitle = yTitle == null ? "" : yTitle;
	}

	/** The room (chart units) the title of axis 0 (bottom) or 1 (left) takes: 0 when it has none. */
	int room(int axis) {
		return (axis == 0 ? xTitle : yTitle).length() == 0 ? 0 : FONT.getSize() + 4;
	}

	/** The series area and the widths of the tick label bands left of and under it. */
	void setArea(Rectangle area, int leftBand, int bottomBand) {
		this.area = area;
		this.leftBand = leftBand;
		this.bottomBand = bottomBand;
	}

	public void paint(Graphics g, int xOff, int yOff, double zoom, int kind, int axisType) {
		paintWithDepth(g, xOff, yOff, zoom, 0, kind);
	}

	/** Paints the titles with the plot shifted up and right by depth (3-D charts). */
	public void paintWithDepth(Graphics g, int xOff, int yOff, double zoom, int depth, int kind) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(FONT.deriveFont((float) (FONT.getSize2D() * zoom)));
		g2.setColor(Color.black);
		int ascent = g2.getFontMetrics().getAscent();
		String bottom = kind == 9 ? yTitle : xTitle, left = kind == 9 ? xTitle : yTitle;
		double x0 = xOff + (area.x + depth) * zoom, y0 = yOff + (area.y - depth) * zoom;
		if (bottom.length() > 0) {
			int w = g2.getFontMetrics().stringWidth(bottom);
			g2.drawString(bottom, (float) (x0 + (area.width * zoom - w) / 2),
					(float) (y0 + (area.height + bottomBand) * zoom + ascent));
		}
		if (left.length() > 0) {
			int w = g2.getFontMetrics().stringWidth(left);
			AffineTransform t = g2.getTransform();
			g2.translate(x0 - leftBand * zoom - 4 * zoom, y0 + (area.height * zoom + w) / 2);
			g2.rotate(-Math.PI / 2);
			g2.drawString(left, 0, 0);
			g2.setTransform(t);
		}
		g2.dispose();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AxisRenderer r = (AxisRenderer) super.clone();
		r.area = new Rectangle(area);
		return r;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AxisRenderer && xTitle.equals(((AxisRenderer) o).xTitle)
				&& yTitle.equals(((AxisRenderer) o).yTitle);
	}

	@Override
	public int hashCode() {
		return xTitle.hashCode() + yTitle.hashCode();
	}
}
