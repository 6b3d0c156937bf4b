package support;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Chooses a font per Unicode range for multi-language text: each language (an upper-case name)
 * has a font and one or more character ranges.
 */
public class LanguageFontHandler {

	private final Hashtable fonts = new Hashtable();
	/** Ranges in the order added: {language, begin, end}. */
	private final Vector ranges = new Vector();

	public synchronized void addFontName(String language, String fontName) {
		fonts.put(language, fontName);
	}

	public synchronized void addUnicodeRange(String language, char begin, char end) {
		ranges.addElement(new Object[] {language, Character.valueOf(begin), Character.valueOf(end)});
	}

	/**
	 * Draws text from (x, y) on g in g's font, except that each run of characters whose language has a font is
	 * drawn in that font, at the same size and style.
	 */
	public void drawString(Graphics2D g, String text, float x, float y) {
		Font base = g.getFont();
		int i = 0;
		while (i < text.length()) {
			String runFont = getFontName(text.charAt(i));
			int j = i + 1;
			while (j < text.length() && Objects.equals(getFontName(text.charAt(j)), runFont)) {
				j++;
			}
			Map attributes = base.getAttributes();
			attributes.put(TextAttribute.FAMILY, runFont);
			Font f = runFont == null ? base : base.deriveFont(attributes);
			String run = text.substring(i, j);
			g.setFont(f);
			g.drawString(run, x, y);
			x += (float) f.getStringBounds(run, g.getFontRenderContext()).getWidth();
			i = j;
		}
		g.setFont(base);
	}

	/** Returns the font of the first language whose range holds c and that has a font, else null. */
	public synchronized String getFontName(char c) {
		for (int i = 0; i < ranges.size(); i++) {
			Object[] r = (Object[]) ranges.elementAt(i);
			if (c >= ((Character) r[1]).charValue() && c <= ((Character) r[2]).charValue() && fonts.get(r[0]) != null) {
				return (String) fonts.get(r[0]);
			}
		}
		return null;
	}
}
