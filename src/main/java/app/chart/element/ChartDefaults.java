package app.chart.element;

import java.awt.Color;
import java.awt.Font;

/** The default style of charts and their legends, and the fixed names of chart fields and marks. */
public final class ChartDefaults {

	/** The width of the chart border. */
	public static final int DEFAULT_BORDER_WIDTH = 1;
	/** The style of the chart border (1 = solid, see BorderPainter). */
	public static final int DEFAULT_BORDER_STYLE = 1;
	public static final Color DEFAULT_BORDER_COLOR = Color.gray;
	public static final Color DEFAULT_FILL_COLOR = Color.white;
	/** The series palette: 30 RGB colours. */
	public static final int[] DEFAULT_COLORS = { 0x4F81BD, 0xC0504D, 0x9BBB59, 0x8064A2, 0x4BACC6, 0xF79646,
			0x2C4D75, 0x772C2A, 0x5F7530, 0x4D3B62, 0x276A7C, 0xB65708, 0x729ACA, 0xCD7371, 0xAFC97A, 0x9983B5,
			0x6FBDD1, 0xF9AB6B, 0x3A6595, 0x9C3A38, 0x7D9A3F, 0x664E82, 0x358CA3, 0xED7A0A, 0x95B3D7, 0xD99694,
			0xC3D69B, 0xB2A1C7, 0x93CDDD, 0xFAC090 };
	public static final String DEFAULT_LABEL = "";
	public static final int DEFAULT_PRECISION = 0;
	public static final int DEFAULT_SCALE = 0;
	/** The low end of the contour colour scale; the high end is the chart's second colour. */
	public static final Color DEFAULT_COLOR = new Color(0x1F3F9F);

	/** The field names of range rows (label, mid, high, low). */
	public static final String[] RANGE_FIELD_NAMES = { "Label", "Mid", "High", "Low" };
	/** The field names of stock rows (date, open, close, high, low). */
	public static final String[] STOCK_FIELD_NAMES = { "Date", "Open", "Close", "High", "Low" };
	/** The names of the three marks of a range chart, in category order. */
	public static final String[] SYMBOL_NAMES = { "Mid", "High", "Low" };

	/** The chart's margin unit is its width (height) divided by this. */
	public static final int LAYOUT_DIVISOR = 40;
	/** The legend's margin unit is the chart's width (height) divided by this. */
	public static final int MARGIN_DIVISOR = 40;

	public static final String DEFAULT_FONT_NAME = "SansSerif";
	public static final int DEFAULT_FONT_STYLE = Font.PLAIN;
	public static final int DEFAULT_FONT_SIZE = 9;
	public static final Color DEFAULT_TEXT_COLOR = Color.black;
	public static final int DEFAULT_PADDING = 2;
	public static final int DEFAULT_ROW_HEIGHT = 12;
	/** The legend's line colour (frame and symbol outlines); its fill is white. */
	public static final Color DEFAULT_LEGEND_LINE_COLOR = Color.black;

	private ChartDefaults() {
	}
}
