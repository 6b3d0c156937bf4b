package render;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps and draws text in a box. Positions and sizes are unzoomed and relative to an offset:
 * a value v lands at offset + v * zoom, and the font of g is scaled by the zoom when drawn.
 */
public class TextRenderer {

	/** The number of lines the text takes when wrapped to width pixels in g's font; "\n" breaks a line. */
	public static int measure(Graphics g, String text, int width) {
		return wrap(g.getFontMetrics(), text, width).size();
	}

	/**
	 * Draws the text wrapped to w, lines from the top of the box, the lines that do not fit its height h
	 * left out. hAlign: 0 left, 1 centre, 2 right; vAlign: 0 top, 1 middle, 2 bottom.
	 */
	public static void draw(Graphics g, String text, int x, int y, int w, int h, int hAlign, int vAlign,
			int xOff, int yOff, double zoom) {
		Font font = g.getFont();
		List<String> lines = wrap(g.getFontMetrics(), text, w);
		int lineHeight = g.getFontMetrics().getHeight();
		int fit = Math.max(1, Math.min(lines.size(), h / Math.max(1, lineHeight)));
		int top = vAlign == 1 ? (h - fit * lineHeight) / 2 : vAlign == 2 ? h - fit * lineHeight : 0;
		FontMetrics unzoomed = g.getFontMetrics();
		g.setFont(font.deriveFont((float) (font.getSize2D() * zoom)));
		for (int i = 0; i < fit; i++) {
			String line = lines.get(i);
			int lw = unzoomed.stringWidth(line);
			int lx = hAlign == 1 ? x + (w - lw) / 2 : hAlign == 2 ? x + w - lw : x;
			int base = y + top + i * lineHeight + unzoomed.getAscent();
			g.drawString(line, xOff + (int) Math.round(lx * zoom), yOff + (int) Math.round(base * zoom));
		}
		g.setFont(font);
	}

	/** Breaks the text at "\n", then at spaces, or inside a word too long for the width. */
	static List<String> wrap(FontMetrics fm, String text, int width) {
		List<String> lines = new ArrayList<String>();
		for (String para : (text == null ? "" : text).split("\n", -1)) {
			String line = "";
			for (String word : para.split(" ", -1)) {
				String next = line.length() == 0 ? word : line + " " + word;
				if (fm.stringWidth(next) <= width || next.length() <= 1) {
					line = next;
					continue;
				}
				if (line.length() > 0)
					lines.add(line);
				line = word;
				while (line.length() > 1 && fm.stringWidth(line) > width) {
					int n = line.length() - 1;
					while (n > 1 && fm.stringWidth(line.substring(0, n)) > width)
						n--;
					lines.add(line.substring(0, n));
					line = line.substring(n);
				}
			}
			lines.add(line);
		}
		return lines;
	}
}
