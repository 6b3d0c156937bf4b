package app.graphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

/** Fills chart areas. */
public class RectPainter {

	/**
	 * Fills the rectangle in the colour: mode 0 leaves it empty, 1 fills it flat, 2 shades it from
	 * the colour at the top to white at the bottom. A null colour leaves it empty.
	 */
	public static void fill(Graphics2D g, Rectangle r, int mode, Color color) {
		if (mode == 0 || color == null)
			return;
		Paint old = g.getPaint();
		if (mode == 2)
			g.setPaint(new GradientPaint(r.x, r.y, color, r.x, r.y + r.height, Color.white));
		else
			g.setColor(color);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setPaint(old);
	}
}
