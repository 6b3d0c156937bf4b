package render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;

/** A drawing surface over a Graphics2D, with SVG path data and a plain stroke width. */
public class ReportGraphics {
	private final Graphics2D g;

	public ReportGraphics(Graphics2D g) {
		this.g = g;
	}

	public void setColor(Color color) {
		g.setColor(color);
	}

	public Color getColor() {
		return g.getColor();
	}

	public void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public void setStrokeWidth(float width) {
		g.setStroke(new BasicStroke(width));
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public void drawString(String text, float x, float y) {
		g.drawString(text, x, y);
	}

	/**
	 * Draws SVG path data (M, L, H, V, C, Q, Z, absolute and relative) with every coordinate divided by
	 * scale. A closed path (Z, or ending where it began) is filled and outlined, an open one stroked.
	 */
	public void drawPath(String d, int scale) {
		boolean[] closed = new boolean[1];
		Path2D.Float path = parsePath(d, scale, closed);
		if (closed[0]) {
			g.fill(path);
		}
		g.draw(path);
	}

	/**
	 * Parses SVG path data (M, L, H, V, C, Q, Z, absolute and relative) with every coordinate divided by scale;
	 * closed[0] tells whether the path is closed (Z, or ending where it began).
	 */
	public static Path2D.Float parsePath(String d, int scale, boolean[] closed) {
		Path2D.Float path = new Path2D.Float();
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("([MmLlHhVvCcQqZz])|(-?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?)").matcher(d);
		java.util.List<Object> items = new java.util.ArrayList<Object>();
		while (m.find()) {
			items.add(m.group(1) != null ? (Object) m.group(1).charAt(0) : (Object) Float.valueOf(m.group(2)));
		}
		float x = 0, y = 0, startX = 0, startY = 0;
		closed[0] = false;
		char cmd = 'M';
		int i = 0;
		while (i < items.size()) {
			if (items.get(i) instanceof Character) {
				cmd = (Character) items.get(i++);
			}
			boolean rel = Character.isLowerCase(cmd);
			float[] n = new float[6];
			int count = "Zz".indexOf(cmd) >= 0 ? 0 : "HhVv".indexOf(cmd) >= 0 ? 1 : "Cc".indexOf(cmd) >= 0 ? 6 : "Qq".indexOf(cmd) >= 0 ? 4 : 2;
			for (int k = 0; k < count; k++) {
				n[k] = i < items.size() && items.get(i) instanceof Float ? (Float) items.get(i++) : 0;
			}
			for (int k = 0; k < count; k++) {
				if (rel) {
					n[k] += "Vv".indexOf(cmd) >= 0 || k % 2 == 1 ? y : x;
				}
			}
			switch (Character.toUpperCase(cmd)) {
				case 'M':
					path.moveTo(n[0] / scale, n[1] / scale);
					x = startX = n[0];
					y = startY = n[1];
					cmd = rel ? 'l' : 'L';
					break;
				case 'L':
					path.lineTo(n[0] / scale, n[1] / scale);
					x = n[0];
					y = n[1];
					break;
				case 'H':
					x = n[0];
					path.lineTo(x / scale, y / scale);
					break;
				case 'V':
					y = n[0];
					path.lineTo(x / scale, y / scale);
					break;
				case 'C':
					path.curveTo(n[0] / scale, n[1] / scale, n[2] / scale, n[3] / scale, n[4] / scale, n[5] / scale);
					x = n[4];
					y = n[5];
					break;
				case 'Q':
					path.quadTo(n[0] / scale, n[1] / scale, n[2] / scale, n[3] / scale);
					x = n[2];
					y = n[3];
					break;
				default:
					path.closePath();
					x = startX;
					y = startY;
					closed[0] = true;
					if (i < items.size() && !(items.get(i) instanceof Character)) {
						i = items.size();
					}
			}
		}
		closed[0] |= x == startX && y == startY;
		return path;
	}
}
