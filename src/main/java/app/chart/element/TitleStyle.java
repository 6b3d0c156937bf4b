/*
 * Holds the font name, style, size and colour of a chart title, by default a bold 12-point default
 * font in black. getFont builds its Font from these fields on demand.
 */
package app.chart.element;

import java.awt.Color;
import java.awt.Font;

/** The look of a chart's title: its font and colour. */
public class TitleStyle implements Cloneable {

	private String fontName = ChartDefaults.DEFAULT_FONT_NAME;
	private int fontStyle = Font.BOLD;
	private int fontSize = 12;
	private Color color = Color.black;

	public TitleStyle() {
	}

	public TitleStyle(String fontName, int fontStyle, int fontSize, Color color) {
		this.fontName = fontName;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.color = color;
	}

	public Font getFont() {
		// A new Font each call, so a caller that derives a smaller size leaves the stored fields
		// unchanged.
		return new Font(fontName, fontStyle, fontSize);
	}

	public Color getColor() {
		return color;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class is Cloneable, so super.clone cannot throw here; the catch only satisfies
			// the checked exception.
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TitleStyle))
			return false;
		TitleStyle t = (TitleStyle) o;
		return fontName.equals(t.fontName) && fontStyle == t.fontStyle && fontSize == t.fontSize && color.equals(t.color);
	}

	@Override
	public int hashCode() {
		// Name and size are both compared in equals, so equal styles get equal hashes.
		return fontName.hashCode() + fontSize;
	}
}
