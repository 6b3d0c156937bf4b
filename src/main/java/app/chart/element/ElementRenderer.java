package app.chart.element;

import app.chart.series.ChartSeries;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The plot of a chart: its axes (0 the x or category axis, 1 the value axis, 3 the secondary value
 * axis of a dual-axis chart; 2 is not used), the series area inside the tick labels, its background
 * and grid, the tick labels of the visible axes and the axis lines. Kind 9 lays the categories
 * out on the left and the values along the bottom.
 */
public class ElementRenderer implements Cloneable {

	private static final Font FONT = new Font(ChartDefaults.DEFAULT_FONT_NAME, ChartDefaults.DEFAULT_FONT_STYLE,
			ChartDefaults.DEFAULT_FONT_SIZE);

	private ChartElement chart;
	private Axis[] axes = { new Axis(), new Axis(), new Axis(), new Axis() };
	private Rectangle area = new Rectangle();
	private Color plotColor = new Color(0xF4F6FA);
	private Color gridColor = new Color(0xD0D4DC);
	private Color lineColor = Color.darkGray;

	public ElementRenderer(ChartElement chart) {
		this.chart = chart;
	}

	public Axis[] getAxes() {
		return axes;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	private boolean horizontal() {
		return chart.getKind() == 9;
	}

	private boolean dual() {
		return chart.getElements()[0].getAxisType() == 3;
	}

	/** Scales the axes to the series' data and returns the series area inside plotRect (chart units). */
	public Rectangle computeArea(Graphics g, Rectangle plotRect, double zoom) {
		ChartSeries[] s = chart.getElements();
		double[] r = s[0].valueRange();
		ChartSeries second = s.length > 1 ? s[1] : null;
		if (second != null) {
			double[] r2 = second.valueRange();
			if (dual() && r2 != null)
				axes[3].setRange(r2[0], r2[1], second.fromZero());
			else if (r2 != null)
				r = r == null ? r2 : new double[] { Math.min(r[0], r2[0]), Math.max(r[1], r2[1]) };
		}
		axes[1].setRange(r == null ? 0 : r[0], r == null ? 1 : r[1], s[0].fromZero());
		double[] xr = s[0].xRange();
		if (xr != null)
			axes[0].setRange(xr[0], xr[1], false);
		else
			axes[0].setLabels(s[0].categoryLabels());
		FontMetrics fm = g.getFontMetrics(FONT);
		Axis side = horizontal() ? axes[0] : axes[1];
		int left = widest(fm, texts(side)) + 8;
		int right = dual() ? widest(fm, texts(axes[3])) + 8 : 8;
		int top = fm.getAscent() / 2 + 2;
		int bottom = axes[0].getSize();
		AxisRenderer titles = chart.getAxisRenderer();
		left += titles.room(1);
		bottom += titles.room(0);
		area = new Rectangle(plotRect.x + left, plotRect.y + top, Math.max(1, plotRect.width - left - right),
				Math.max(1, plotRect.height - top - bottom));
		titles.setArea(new Rectangle(area), left - titles.room(1), bottom - titles.room(0));
		return area;
	}

	private static String[] texts(Axis axis) {
		if (axis.getLabels() != null)
			return axis.getLabels();
		double[] t = axis.ticks();
		String[] s = new String[t.length];
		for (int i = 0; i < t.length; i++)
			s[i] = axis.format(t[i]);
		return s;
	}

	private static int widest(FontMetrics fm, String[] texts) {
		int w = 0;
		for (String t : texts)
			if (t != null)
				w = Math.max(w, fm.stringWidth(t));
		return w;
	}

	private Rectangle2D device(int xOff, int yOff, double zoom) {
		return new Rectangle2D.Double(xOff + area.x * zoom, yOff + area.y * zoom, area.width * zoom, area.height * zoom);
	}

	/** Paints the plot background, the grid and the tick labels of the visible axes. */
	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle2D a = device(xOff, yOff, zoom);
		g2.setColor(plotColor);
		g2.fill(a);
		grid(g2, a, zoom);
		g2.setFont(FONT.deriveFont((float) (FONT.getSize2D() * zoom)));
		g2.setColor(Color.black);
		FontMetrics fm = g2.getFontMetrics();
		double gap = 4 * zoom;
		if (axes[0].isVisible()) {
			String[] labels = axes[0].getLabels();
			if (labels == null) {
				for (double t : axes[0].ticks())
					text(g2, axes[0].format(t), a.getX() + axes[0].fraction(t) * a.getWidth(), a.getMaxY() + gap + fm.getAscent(), 1);
			} else if (labels.length > 0) {
				double slot = (horizontal() ? a.getHeight() : a.getWidth()) / labels.length;
				int every = horizontal() ? (int) Math.ceil(fm.getHeight() / slot)
						: (int) Math.ceil((widest(fm, labels) + gap) / slot);
				for (int i = 0; i < labels.length; i += Math.max(1, every)) {
					double c = (i + 0.5) * slot;
					if (horizontal())
						text(g2, labels[i], a.getX() - gap, a.getY() + c + fm.getAscent() / 2.0 - 1, 2);
					else
						text(g2, labels[i], a.getX() + c, a.getMaxY() + gap + fm.getAscent(), 1);
				}
			}
		}
		if (axes[1].isVisible())
			scale(g2, axes[1], a, horizontal() ? -1 : 0, zoom);
		if (dual() && axes[3].isVisible())
			scale(g2, axes[3], a, 1, zoom);
		g2.dispose();
	}

	/** Tick labels of a value axis: side 0 left, 1 right, -1 along the bottom. */
	private void scale(Graphics2D g2, Axis axis, Rectangle2D a, int side, double zoom) {
		FontMetrics fm = g2.getFontMetrics();
		double gap = 4 * zoom;
		for (double t : axis.ticks()) {
			String s = axis.format(t);
			if (side < 0)
				text(g2, s, a.getX() + axis.fraction(t) * a.getWidth(), a.getMaxY() + gap + fm.getAscent(), 1);
			else {
				double y = a.getMaxY() - axis.fraction(t) * a.getHeight() + fm.getAscent() / 2.0 - 1;
				text(g2, s, side == 0 ? a.getX() - gap : a.getMaxX() + gap, y, side == 0 ? 2 : 0);
			}
		}
	}

	/** Draws text at a baseline: align 0 from x, 1 centred on x, 2 ending at x. */
	private static void text(Graphics2D g2, String s, double x, double y, int align) {
		if (s == null)
			return;
		int w = g2.getFontMetrics().stringWidth(s);
		g2.drawString(s, (float) (align == 1 ? x - w / 2.0 : align == 2 ? x - w : x), (float) y);
	}

	/** The grid lines at the value ticks. */
	public void paintGrid(Graphics g, int xOff, int yOff, double zoom) {
		Graphics2D g2 = (Graphics2D) g.create();
		grid(g2, device(xOff, yOff, zoom), zoom);
		g2.dispose();
	}

	private void grid(Graphics2D g2, Rectangle2D a, double zoom) {
		g2.setColor(gridColor);
		g2.setStroke(new BasicStroke((float) zoom));
		for (double t : axes[1].ticks()) {
			double f = axes[1].fraction(t);
			if (horizontal())
				g2.draw(new Line2D.Double(a.getX() + f * a.getWidth(), a.getY(), a.getX() + f * a.getWidth(), a.getMaxY()));
			else
				g2.draw(new Line2D.Double(a.getX(), a.getMaxY() - f * a.getHeight(), a.getMaxX(), a.getMaxY() - f * a.getHeight()));
		}
	}

	/** The axis lines on the left and bottom of the series area (and on the right for a dual axis). */
	public void paintAxisLines(Graphics g, int xOff, int yOff, double zoom) {
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle2D a = device(xOff, yOff, zoom);
		g2.setColor(lineColor);
		g2.setStroke(new BasicStroke((float) zoom));
		g2.draw(new Line2D.Double(a.getX(), a.getY(), a.getX(), a.getMaxY()));
		g2.draw(new Line2D.Double(a.getX(), a.getMaxY(), a.getMaxX(), a.getMaxY()));
		if (dual())
			g2.draw(new Line2D.Double(a.getMaxX(), a.getY(), a.getMaxX(), a.getMaxY()));
		g2.dispose();
	}

	/** The value scale repeated on the right: the secondary axis of a dual chart, else the primary one. */
	public void paintSecondary(Graphics g, int xOff, int yOff, double zoom) {
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle2D a = device(xOff, yOff, zoom);
		g2.setColor(lineColor);
		g2.setStroke(new BasicStroke((float) zoom));
		g2.draw(new Line2D.Double(a.getMaxX(), a.getY(), a.getMaxX(), a.getMaxY()));
		g2.setFont(FONT.deriveFont((float) (FONT.getSize2D() * zoom)));
		g2.setColor(Color.black);
		scale(g2, dual() ? axes[3] : axes[1], a, 1, zoom);
		g2.dispose();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ElementRenderer r = (ElementRenderer) super.clone();
		r.axes = new Axis[axes.length];
		for (int i = 0; i < axes.length; i++)
			r.axes[i] = (Axis) axes[i].clone();
		r.area = new Rectangle(area);
		return r;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ElementRenderer))
			return false;
		ElementRenderer r = (ElementRenderer) o;
		for (int i = 0; i < axes.length; i++)
			if (!axes[i].equals(r.axes[i]))
				return false;
		return plotColor.equals(r.plotColor) && gridColor.equals(r.gridColor) && lineColor.equals(r.lineColor);
	}

	@Override
	public int hashCode() {
		return plotColor.hashCode();
	}
}
