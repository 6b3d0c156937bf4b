package app.chart.style;

import java.awt.Color;

/** The look of series drawn as selected or unselected: one colour with an opacity (0-255) over all. */
public class SelectionStyle {

	private final Color color;

	public SelectionStyle(Color color, int alpha) {
		this.color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	public Color getColor() {
		return color;
	}
}
