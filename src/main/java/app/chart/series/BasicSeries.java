/*
 * Turns the chart's data cube into bars, lines, areas, points, bubbles, candles, ranges, pies and
 * doughnuts inside the series rectangle, choosing the drawing method by kind in draw. Each method
 * reads the cells of the categories this series owns, maps values to device space with vy or vx on
 * the chart's axes, and calls record for each painted point so value labels and trend lines can
 * reuse them after paint. valueRange and xRange feed axis scaling; both use the same stacked and
 * padding rules the drawing uses, so drawn shapes stay within the axes.
 */
package app.chart.series;

import app.chart.element.ChartElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import render.ShapeRenderer;

/**
 * The series of the chart kinds drawn from labels, categories and values: bars (1, 3 with depth,
 * 9 horizontal), lines (4, 21 smoothed), area (5), pie (6) and doughnut (16), points (7), stock
 * (8: open, close, high, low), range (17: mid, high, low) and bubbles (19, 20 shaded; sizes in the
 * chart's extra cube). Mode 1 stacks bars and areas.
 */
public class BasicSeries extends ChartSeries {

	public BasicSeries(int kind, ChartElement chart) {
		super(kind, chart);
	}

	@Override
	protected void draw(Graphics2D g, Rectangle2D a, double zoom) {
		switch (type) {
		case 6:
		case 16:
			pie(g, a);
			break;
		case 4:
		case 21:
		case 5:
			lines(g, a, zoom);
			break;
		case 7:
		case 19:
		case 20:
			points(g, a, zoom);
			break;
		case 8:
			stock(g, a, zoom);
			break;
		case 17:
			range(g, a, zoom);
			break;
		// Every kind not listed, such as 1, 3, 9 and 10, draws bars.
		default:
			bars(g, a, zoom);
		}
	}

	private boolean stacked() {
		// Stacking needs mode 1 and a bar or area kind; lines, points and pies ignore the mode.
		return mode == 1 && (type == 1 || type == 3 || type == 5 || type == 9);
	}

	@Override
	public boolean fromZero() {
		// Kind 10 also takes in zero although it never stacks.
		return type == 1 || type == 3 || type == 5 || type == 9 || type == 10;
	}

	@Override
	public double[] valueRange() {
		if (type == 6 || type == 16)
			return null;
		int[] cs = ownedCategories();
		if (!stacked())
			return pad(range(cs));
		// Per label, positives and negatives are summed apart because stacking grows them in
		// opposite directions from 0: cells 3, -2, 4 give pos 7 and neg -2. Starting lo and hi at
		// 0 keeps zero inside the range, and non-numeric cells give NaN, which fails both tests.
		double lo = 0, hi = 0;
		for (int l = 0; l < labelCount(); l++) {
			double pos = 0, neg = 0;
			for (int c : cs) {
				double v = num(cell(c, l));
				if (v > 0)
					pos += v;
				else if (v < 0)
					neg += v;
			}
			hi = Math.max(hi, pos);
			lo = Math.min(lo, neg);
		}
		return new double[] { lo, hi };
	}

	@Override
	public double[] xRange() {
		// Only points and bubbles read labels as numbers on x; other kinds put labels in equal
		// slots.
		if (type != 7 && type != 19 && type != 20)
			return null;
		double lo = Double.NaN, hi = Double.NaN;
		for (String l : chart.getLabels()) {
			double v = num(l);
			if (!Double.isNaN(v)) {
				lo = Double.isNaN(lo) ? v : Math.min(lo, v);
				hi = Double.isNaN(hi) ? v : Math.max(hi, v);
			}
		}
		return pad(Double.isNaN(lo) ? null : new double[] { lo, hi });
	}

	/** Points and bubbles keep a tenth of the range free on each side, so none is cut at the edge. */
	private double[] pad(double[] r) {
		if (r == null || (type != 7 && type != 19 && type != 20))
			return r;
		// The pad is a tenth of the span, or for a tiny span 5 % of the top plus a hair: [0, 50]
		// becomes [-5, 55], and [10, 10] becomes about [9.5, 10.5].
		double p = Math.max((r[1] - r[0]) * 0.1, Math.abs(r[1]) * 0.05 + 1e-9);
		return new double[] { r[0] - p, r[1] + p };
	}

	/** Bars side by side or stacked per label slot; horizontal for kind 9, with depth for kind 3. */
	private void bars(Graphics2D g, Rectangle2D a, double zoom) {
		boolean horizontal = type == 9;
		int n = Math.max(1, labelCount());
		int[] cs = ownedCategories();
		double slot = (horizontal ? a.getHeight() : a.getWidth()) / n;
		double group = type == 10 ? slot : slot * 0.7;
		// With width 700, 7 labels and 2 categories, slot is 100, group 70 and bar 35, so label 2,
		// category 1 starts at 200 + 15 + 35 = 250.
		double bar = stacked() || type == 10 || cs.length == 0 ? group : group / cs.length;
		double zero = valueAxis().clamp(0);
		for (int l = 0; l < labelCount(); l++) {
			double pos = 0, neg = 0;
			for (int k = 0; k < cs.length; k++) {
				int c = cs[k];
				double v = num(cell(c, l));
				// A skipped cell still leaves its place in the group, because k advances.
				if (Double.isNaN(v))
					continue;
				double from = zero, to = v;
				if (stacked()) {
					// Stacked bars continue the running positive or negative sum: cells 3 and 4
					// span 0 to 3 and 3 to 7, while a -2 goes from 0 down to -2.
					from = v >= 0 ? pos : neg;
					to = from + v;
					if (v >= 0)
						pos = to;
					else
						neg = to;
				}
				double s = l * slot + (slot - group) / 2 + (stacked() || type == 10 ? 0 : k * bar);
				Rectangle2D r;
				double endX, endY;
				if (horizontal) {
					double x1 = a.getX() + valueAxis().fraction(from) * a.getWidth();
					double x2 = a.getX() + valueAxis().fraction(to) * a.getWidth();
					r = new Rectangle2D.Double(Math.min(x1, x2), a.getY() + s, Math.abs(x2 - x1), bar);
					// Value labels sit 3 * zoom past the far end of a horizontal bar, or 2 * zoom
					// above the value end of a vertical one.
					endX = Math.max(x1, x2) + 3 * zoom;
					endY = a.getY() + s + bar / 2 + 3 * zoom;
				} else {
					double y1 = vy(from, a), y2 = vy(to, a);
					r = new Rectangle2D.Double(a.getX() + s, Math.min(y1, y2), bar, Math.abs(y2 - y1));
					endX = r.getCenterX();
					endY = y2 - 2 * zoom;
				}
				// Kind 10 paints every bar in palette colour 0.
				Color color = type == 10 ? palette(0) : color(c, l);
				if (type == 3)
					depth(g, r, Math.min(bar * 0.3, 8 * zoom), color);
				ShapeRenderer.fill(g, r, style, c, color);
				g.setColor(color.darker());
				g.draw(r);
				// The raw cell text goes with the end point, and that text is what value labels
				// print.
				record(c, endX, endY, cell(c, l));
			}
		}
	}

	/** The top and right faces of a bar seen at an angle, depth d. */
	private static void depth(Graphics2D g, Rectangle2D r, double d, Color color) {
		Path2D top = new Path2D.Double();
		top.moveTo(r.getX(), r.getY());
		top.lineTo(r.getX() + d, r.getY() - d);
		top.lineTo(r.getMaxX() + d, r.getY() - d);
		top.lineTo(r.getMaxX(), r.getY());
		top.closePath();
		Path2D side = new Path2D.Double();
		side.moveTo(r.getMaxX(), r.getY());
		side.lineTo(r.getMaxX() + d, r.getY() - d);
		side.lineTo(r.getMaxX() + d, r.getMaxY() - d);
		side.lineTo(r.getMaxX(), r.getMaxY());
		side.closePath();
		g.setColor(color.brighter());
		g.fill(top);
		g.setColor(color.darker());
		g.fill(side);
	}

	/** Lines (4), smoothed lines (21) or areas (5) through the label slots. */
	private void lines(Graphics2D g, Rectangle2D a, double zoom) {
		int n = Math.max(1, labelCount());
		double slot = a.getWidth() / n;
		int[] cs = ownedCategories();
		// base holds the stacked tops of earlier categories per label; only stacked areas use it.
		double[] base = new double[labelCount()];
		for (int c : cs) {
			Path2D path = new Path2D.Double();
			// xs and ys gather the numeric points in order; at keeps each one's label index so an
			// area's lower edge can follow base at the same labels.
			double[] xs = new double[labelCount()], ys = new double[labelCount()];
			int[] at = new int[labelCount()];
			int m = 0;
			for (int l = 0; l < labelCount(); l++) {
				double v = num(cell(c, l));
				if (Double.isNaN(v))
					continue;
				double to = stacked() ? base[l] + v : v;
				xs[m] = a.getX() + (l + 0.5) * slot;
				ys[m] = vy(to, a);
				at[m] = l;
				record(c, xs[m], ys[m] - 3 * zoom, cell(c, l));
				m++;
			}
			if (m == 0)
				continue;
			Color color = color(c, 0);
			if (type == 5) {
				// The area closes back along the previous stack top, or along the clamped zero,
				// walking in reverse so the outline does not cross itself.
				double zero = vy(valueAxis().clamp(0), a);
				path.moveTo(xs[0], ys[0]);
				for (int i = 1; i < m; i++)
					path.lineTo(xs[i], ys[i]);
				for (int i = m - 1; i >= 0; i--)
					path.lineTo(xs[i], stacked() ? vy(base[at[i]], a) : zero);
				path.closePath();
				g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 200));
				g.fill(path);
				g.setColor(color.darker());
				g.draw(path);
				// base grows only after this category is drawn, so the next one stacks on it.
				if (stacked())
					for (int l = 0; l < labelCount(); l++)
						base[l] += Double.isNaN(num(cell(c, l))) ? 0 : num(cell(c, l));
				continue;
			}
			path.moveTo(xs[0], ys[0]);
			for (int i = 1; i < m; i++) {
				if (type == 21) {
					// Kind 21 converts Catmull-Rom tangents to Bézier control points (neighbour
					// difference over 6), with neighbours clamped at the ends so the curve passes
					// through every point.
					double x0 = xs[Math.max(0, i - 2)], y0 = ys[Math.max(0, i - 2)];
					double x3 = xs[Math.min(m - 1, i + 1)], y3 = ys[Math.min(m - 1, i + 1)];
					path.curveTo(xs[i - 1] + (xs[i] - x0) / 6, ys[i - 1] + (ys[i] - y0) / 6, xs[i] - (x3 - xs[i - 1]) / 6,
							ys[i] - (y3 - ys[i - 1]) / 6, xs[i], ys[i]);
				} else
					path.lineTo(xs[i], ys[i]);
			}
			g.setColor(color);
			// With marker set, the stroke's second argument cycles 1 to 4 by category; otherwise
			// every category uses symbol.
			g.setStroke(ShapeRenderer.stroke((float) (2 * zoom), marker ? 1 + c % 4 : symbol));
			g.draw(path);
			for (int i = 0; i < m; i++)
				ShapeRenderer.mark(g, xs[i], ys[i], filledSymbol ? MARKS[c % MARKS.length] : fillIndex, 3 * zoom,
						(float) zoom, 255);
		}
	}

	/** Points (7) and bubbles (19, 20) at numeric x and y. */
	private void points(Graphics2D g, Rectangle2D a, double zoom) {
		String[] labels = chart.getLabels();
		String[][][] sizes = chart.getDataCubeA();
		double maxSize = 0;
		// The largest absolute size in the first slice of the extra cube, over all its categories,
		// scales every bubble.
		if (type != 7 && sizes != null)
			for (String[] row : sizes[0])
				for (String s : row)
					if (!Double.isNaN(num(s)))
						maxSize = Math.max(maxSize, Math.abs(num(s)));
		for (int c : ownedCategories())
			for (int l = 0; l < labels.length; l++) {
				double x = num(labels[l]), y = num(cell(c, l));
				if (Double.isNaN(x) || Double.isNaN(y))
					continue;
				double px = vx(x, a), py = vy(y, a);
				Color color = color(c, l);
				g.setColor(color);
				if (type == 7) {
					ShapeRenderer.mark(g, px, py, filledSymbol ? MARKS[c % MARKS.length] : fillIndex, 4 * zoom, (float) zoom,
							255);
				} else {
					double s = sizes == null || maxSize == 0 ? 0 : num(sizes[0][c][l]);
					// Radius grows with the square root of size, so area follows size: in a 400 by
					// 300 plot with largest size 100, size 25 gives 0.5 * 300 / 8 = 18.75.
					double r = Math.max(2 * zoom, Math.sqrt(Math.abs(s) / maxSize) * Math.min(a.getWidth(), a.getHeight()) / 8);
					Shape ball = new Ellipse2D.Double(px - r, py - r, 2 * r, 2 * r);
					// Kind 20 shades from a white highlight up-left of the centre; kind 19 fills
					// at alpha 170.
					if (type == 20)
						g.setPaint(new RadialGradientPaint(new Point2D.Double(px - r / 3, py - r / 3), (float) r,
								new float[] { 0f, 1f }, new Color[] { Color.white, color }));
					else
						g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 170));
					g.fill(ball);
					g.setColor(color.darker());
					g.draw(ball);
				}
				record(c, px, py, cell(c, l));
			}
	}

	/** A candle per label: the high-low line, and a box from open to close (palette 0 rising, 1 falling). */
	private void stock(Graphics2D g, Rectangle2D a, double zoom) {
		int n = Math.max(1, labelCount());
		double slot = a.getWidth() / n;
		// Categories 0 to 3 are read as open, close, high and low whatever this series owns; with
		// fewer than four nothing is drawn.
		if (chart.getCategories().length < 4)
			return;
		for (int l = 0; l < labelCount(); l++) {
			double open = num(cell(0, l)), close = num(cell(1, l)), high = num(cell(2, l)), low = num(cell(3, l));
			double x = a.getX() + (l + 0.5) * slot;
			g.setColor(Color.darkGray);
			g.setStroke(new BasicStroke((float) zoom));
			if (!Double.isNaN(high) && !Double.isNaN(low))
				g.draw(new Line2D.Double(x, vy(high, a), x, vy(low, a)));
			if (Double.isNaN(open) || Double.isNaN(close))
				continue;
			// The box is 60 % of the slot and at least 1 pixel each way, so an equal open and
			// close still shows.
			double w = Math.max(1, slot * 0.6);
			Rectangle2D box = new Rectangle2D.Double(x - w / 2, vy(Math.max(open, close), a), w,
					Math.max(1, Math.abs(vy(open, a) - vy(close, a))));
			g.setColor(palette(close >= open ? 0 : 1));
			g.fill(box);
			g.setColor(Color.darkGray);
			g.draw(box);
			record(1, x, vy(close, a), cell(1, l));
		}
	}

	/** A line from high to low per label with the marks of mid, high and low (palette c + 1). */
	private void range(Graphics2D g, Rectangle2D a, double zoom) {
		int n = Math.max(1, labelCount());
		double slot = a.getWidth() / n;
		// Mark shapes cycle through three values by category.
		int[] shapes = { 2, 5, 7 };
		int cats = chart.getCategories().length;
		for (int l = 0; l < labelCount(); l++) {
			double x = a.getX() + (l + 0.5) * slot;
			double lo = Double.NaN, hi = Double.NaN;
			for (int c = 0; c < cats; c++) {
				double v = num(cell(c, l));
				if (!Double.isNaN(v)) {
					lo = Double.isNaN(lo) ? v : Math.min(lo, v);
					hi = Double.isNaN(hi) ? v : Math.max(hi, v);
				}
			}
			if (Double.isNaN(lo))
				continue;
			g.setColor(Color.gray);
			g.setStroke(new BasicStroke((float) (2 * zoom)));
			g.draw(new Line2D.Double(x, vy(hi, a), x, vy(lo, a)));
			for (int c = 0; c < cats; c++) {
				double v = num(cell(c, l));
				if (Double.isNaN(v))
					continue;
				// One category colours per label; several use palette c + 1.
				g.setColor(cats == 1 ? color(c, l) : palette(c + 1));
				ShapeRenderer.mark(g, x, vy(v, a), shapes[c % shapes.length], 4 * zoom, (float) zoom, 255);
				record(c, x, vy(v, a), cell(c, l));
			}
		}
	}

	/**
	 * A pie (6) or one ring per label or category (16). The slices are what the legend lists: the
	 * categories (summed over the labels in a pie) when the drawn flag is set and there are several,
	 * else the labels.
	 */
	private void pie(Graphics2D g, Rectangle2D a) {
		int[] cs = ownedCategories();
		if (cs.length == 0)
			return;
		// Three categories and four labels: a pie by category has 3 slices summed over the labels,
		// a doughnut by category 4 rings of 3 slices, and without the flag 4 slices per ring.
		boolean byCategory = chart.isDrawnFlag() && chart.getCategories().length > 1;
		int slices = byCategory ? cs.length : labelCount();
		int rings = type != 16 ? 1 : byCategory ? labelCount() : cs.length;
		double r = Math.min(a.getWidth(), a.getHeight()) * 0.45;
		double cx = a.getCenterX(), cy = a.getCenterY();
		boolean single = chart.getCategories().length == 1;
		for (int k = 0; k < rings; k++) {
			double[] v = new double[slices];
			double total = 0;
			for (int s = 0; s < slices; s++) {
				if (!byCategory)
					v[s] = num(cell(cs[k], s));
				else if (type == 16)
					v[s] = num(cell(cs[s], k));
				else
					for (int l = 0; l < labelCount(); l++)
						v[s] += Double.isNaN(num(cell(cs[s], l))) ? 0 : num(cell(cs[s], l));
				// Only positive numbers count; total 0 or less skips the ring.
				total += Double.isNaN(v[s]) ? 0 : Math.max(0, v[s]);
			}
			if (total <= 0)
				continue;
			// With 3 rings, radii are r, 0.817 r and 0.633 r; the outer ring is drawn first, so
			// each smaller full pie covers its middle.
			double rk = type == 16 ? r * (1 - 0.55 * k / rings) : r;
			double start = 90;
			for (int s = 0; s < slices; s++) {
				if (Double.isNaN(v[s]) || v[s] <= 0)
					continue;
				// A negative extent runs clockwise from 90 degrees, the top: 25 of 100 sweeps -90
				// degrees to the right.
				double extent = -v[s] / total * 360;
				Arc2D arc = new Arc2D.Double(cx - rk, cy - rk, 2 * rk, 2 * rk, start, extent, Arc2D.PIE);
				Color color = selection != null ? selection.getColor()
						: new Color((single ? chart.getRawColors() : chart.getColors())[(byCategory ? cs[s] : s) % 30]);
				ShapeRenderer.fill(g, arc, style, s, color);
				g.setColor(Color.white);
				g.draw(arc);
				// Labels sit at 65 % of a pie's radius, or just inside a ring's outer edge; the
				// percentage keeps one decimal, so 1 of 3 shows 33.3%.
				double mid = Math.toRadians(start + extent / 2), tr = type == 16 ? rk * (1 - 0.275 / rings) : rk * 0.65;
				record(byCategory ? cs[s] : cs[k], cx + Math.cos(mid) * tr - 8, cy - Math.sin(mid) * tr + 4,
						Math.round(v[s] / total * 1000) / 10.0 + "%");
				start += extent;
			}
		}
		if (type == 16) {
			// The hole is 45 % of r, just inside the innermost of several rings, and takes the
			// chart fill or white.
			double hole = r * 0.45;
			g.setColor(chart.getFillColor() == null ? Color.white : chart.getFillColor());
			g.fill(new Ellipse2D.Double(cx - hole, cy - hole, 2 * hole, 2 * hole));
		}
	}
}
