package sheet;

import java.awt.Color;
import java.awt.Font;

/** Colour, width and font conversions between the page (points) and the sheet model. */
public final class GraphicsUtil {

	private GraphicsUtil() {
	}

	/** Null (no colour), black and white stand in every workbook palette and need no registering. */
	public static boolean isStandardColor(Color c) {
		return c == null || Color.black.equals(c) || Color.white.equals(c);
	}

	/** The RGB value kept in shape commands; -1 for no colour. */
	public static int toColorValue(Color c) {
		return c == null ? -1 : c.getRGB() & 0xFFFFFF;
	}

	/** Points to Excel column width units (1/256 of a 7-pixel character at 96 dpi). */
	public static int toColumnWidth(double points) {
		return (int) Math.round(points * 96 / 72 / 7 * 256);
	}

	/** A font of the name, style and point size; no name gives Arial, no size 10. */
	public static Font createFont(String name, int style, int size) {
		return new Font(name == null ? "Arial" : name, style, size <= 0 ? 10 : size);
	}
}
