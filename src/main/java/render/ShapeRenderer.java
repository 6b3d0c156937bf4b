package render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the boxes, lines and marks of chart legends and series. Positions and sizes are unzoomed
 * and relative to an offset: a value v lands at offset + v * zoom.
 */
public class ShapeRenderer {

	/** Fills the box in fill, then draws its border lineWidth wide in line (0 = no border). */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int padding, int rowHeight, Color line,
			int lineWidth, Color fill, int xOff, int yOff, double zoom) {
		Rectangle2D r = rect(x, y, w, h, xOff, yOff, zoom);
		Graphics2D g2 = (Graphics2D) g;
		if (fill != null) {
			g2.setColor(fill);
			g2.fill(r);
		}
		if (lineWidth > 0 && line != null) {
			Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke((float) (lineWidth * zoom)));
			g2.setColor(line);
			g2.draw(r);
			g2.setStroke(old);
		}
	}

	/**
	 * Fills a colour box in the fill style (0 flat, 1 shaded to white, 2 hatched; the hatch turns with
	 * the entry index) and outlines it in line.
	 */
	public static void drawSymbol(Graphics g, int x, int y, int w, int h, Color line, int style, int index,
			Color color, int xOff, int yOff, double zoom) {
		Graphics2D g2 = (Graphics2D) g;
		Rectangle2D r = rect(x, y, w, h, xOff, yOff, zoom);
		fill(g2, r, style, index, color);
		g2.setColor(line);
		g2.draw(r);
	}

	/** Fills a shape in a fill style (0 flat, 1 shaded to white, 2 hatched), in device space. */
	public static void fill(Graphics2D g2, Shape s, int style, int index, Color color) {
		Rectangle2D b = s.getBounds2D();
		if (style == 1)
			g2.setPaint(new GradientPaint((float) b.getX(), (float) b.getY(), color, (float) b.getMaxX(),
					(float) b.getMaxY(), Color.white));
		else
			g2.setColor(style == 2 ? Color.white : color);
		g2.fill(s);
		if (style == 2) {
			Shape clip = g2.getClip();
			g2.clip(s);
			g2.setColor(color);
			double d = b.getHeight() + b.getWidth();
			for (double t = 0; t < d; t += 4)
				g2.draw(index % 2 == 0 ? new Line2D.Double(b.getX() + t, b.getY(), b.getX() + t - b.getHeight(),
						b.getMaxY()) : new Line2D.Double(b.getX() + t - b.getHeight(), b.getY(), b.getX() + t, b.getMaxY()));
			g2.setClip(clip);
		}
	}

	/** A line width pixels wide in the line style: 1 solid, 2 dashed, 3 dotted, 4 dash-dot (0 = none). */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int width, int lineStyle, Color color,
			int xOff, int yOff, double zoom) {
		if (lineStyle == 0)
			return;
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(stroke((float) (width * zoom), lineStyle));
		g2.setColor(color);
		g2.draw(new Line2D.Double(xOff + x1 * zoom, yOff + y1 * zoom, xOff + x2 * zoom, yOff + y2 * zoom));
		g2.setStroke(old);
	}

	/** The stroke of a line style: 1 solid, 2 dashed, 3 dotted, 4 dash-dot. */
	public static Stroke stroke(float width, int lineStyle) {
		float w = Math.max(width, 1f);
		float[] dash = lineStyle == 2 ? new float[] { 6 * w, 3 * w } : lineStyle == 3 ? new float[] { w, 2 * w }
				: lineStyle == 4 ? new float[] { 6 * w, 2 * w, w, 2 * w } : null;
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f);
	}

	/** A mark of radius size centred on cx, cy, in g's current colour at the opacity alpha. */
	public static void drawMark(Graphics g, int cx, int cy, int alpha, int markIndex, int size, int width, int xOff,
			int yOff, double zoom) {
		mark((Graphics2D) g, xOff + cx * zoom, yOff + cy * zoom, markIndex, size * zoom, (float) (width * zoom), alpha);
	}

	/**
	 * A mark in device space: 0 none, 1 circle, 2 square, 3 diamond, 4 triangle up, 5 triangle down
	 * (filled), 6 cross, 7 plus (stroked width wide). Other indexes cycle through 1 to 7.
	 */
	public static void mark(Graphics2D g2, double cx, double cy, int markIndex, double r, float width, int alpha) {
		if (markIndex == 0)
			return;
		int m = (markIndex - 1) % 7 + 1;
		Color c = g2.getColor();
		g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
		Path2D p = new Path2D.Double();
		switch (m) {
		case 1:
			g2.fill(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
			break;
		case 2:
			g2.fill(new Rectangle2D.Double(cx - r, cy - r, 2 * r, 2 * r));
			break;
		case 3:
			p.moveTo(cx, cy - r); p.lineTo(cx + r, cy); p.lineTo(cx, cy + r); p.lineTo(cx - r, cy); p.closePath();
			g2.fill(p);
			break;
		case 4:
			p.moveTo(cx, cy - r); p.lineTo(cx + r, cy + r); p.lineTo(cx - r, cy + r); p.closePath();
			g2.fill(p);
			break;
		case 5:
			p.moveTo(cx - r, cy - r); p.lineTo(cx + r, cy - r); p.lineTo(cx, cy + r); p.closePath();
			g2.fill(p);
			break;
		default:
			Stroke old = g2.getStroke();
			g2.setStroke(new BasicStroke(Math.max(width, 1f)));
			if (m == 6) {
				g2.draw(new Line2D.Double(cx - r, cy - r, cx + r, cy + r));
				g2.draw(new Line2D.Double(cx - r, cy + r, cx + r, cy - r));
			} else {
				g2.draw(new Line2D.Double(cx - r, cy, cx + r, cy));
				g2.draw(new Line2D.Double(cx, cy - r, cx, cy + r));
			}
			g2.setStroke(old);
		}
		g2.setColor(c);
	}

	/** The outline of a box in g's current colour. */
	public static void drawOutline(Graphics g, int x, int y, int w, int h, int xOff, int yOff, double zoom) {
		((Graphics2D) g).draw(rect(x, y, w, h, xOff, yOff, zoom));
	}

	private static Rectangle2D rect(int x, int y, int w, int h, int xOff, int yOff, double zoom) {
		return new Rectangle2D.Double(xOff + x * zoom, yOff + y * zoom, w * zoom, h * zoom);
	}
}
