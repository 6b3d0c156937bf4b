package support;

import java.util.Hashtable;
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
