package app.chart.data;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/** Draws the frame of a chart. */
public class BorderPainter {

	/**
	 * Draws the border inside the rectangle, width pixels wide, in the style: 0 none, 1 solid,
	 * 2 dashed, 3 dotted, 4 double line.
	 */
	public static void paint(Graphics g, Rectangle r, int width, int style, Color color) {
		if (width <= 0 || style == 0 || color == null)
			return;
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setColor(color);
		float w = width;
		float[] dash = style == 2 ? new float[] { 6 * w, 3 * w } : style == 3 ? new float[] { w, 2 * w } : null;
		g2.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
		int in = width / 2;
		g2.drawRect(r.x + in, r.y + in, r.width - width, r.height - width);
		if (style == 4) {
			int gap = 2 * width + 1;
			g2.drawRect(r.x + in + gap, r.y + in + gap, r.width - width - 2 * gap, r.height - width - 2 * gap);
		}
		g2.setStroke(old);
	}
}
