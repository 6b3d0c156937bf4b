package app.graphics;

import java.awt.Rectangle;

/** Rectangle helpers of the chart drawing code. */
public class RectUtil {

	/** A new rectangle inset by n pixels on every side (outset when n is negative). */
	public static Rectangle adjust(Rectangle r, int n) {
		return new Rectangle(r.x + n, r.y + n, Math.max(0, r.width - 2 * n), Math.max(0, r.height - 2 * n));
	}
}
