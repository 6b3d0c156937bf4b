package style;

/** How a chart series is drawn, as its legend entry sees it. */
public interface SeriesStyle {

	/** The chart kind the series draws. */
	int getType();

	/** 0 side by side, 1 stacked (bars and areas). */
	int getMode();

	/** The fill style of areas: 0 flat, 1 shaded, 2 hatched. */
	int getStyle();

	/** The category that a secondary series draws. */
	int getGroupId();

	/** The same id as getGroupId. */
	int getOrderId();

	/** Lines take their dash from the entry index instead of getSymbol. */
	boolean isMarker();

	/** The line style: 1 solid, 2 dashed, 3 dotted, 4 dash-dot. */
	int getSymbol();

	/** Marks take their shape from the entry index instead of getFillIndex. */
	boolean isFilledSymbol();

	/** The mark shape, see render.ShapeRenderer.drawMark. */
	int getFillIndex();
}
