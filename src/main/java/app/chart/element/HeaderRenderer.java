package app.chart.element;

/** The title block above a chart, as the legend sees it: the room it takes at the top. */
public interface HeaderRenderer {

	boolean isVisible();

	/** Its height. */
	int getSize();

	/** The space above it. */
	int getSpacing();
}
