package app.chart.series;

import app.chart.data.DataOption;
import app.chart.element.Axis;
import app.chart.element.ChartDefaults;
import app.chart.element.ChartElement;
import app.chart.style.SelectionStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import style.SeriesStyle;

/**
 * One series of a chart: it draws its kind from the chart's data cube into the chart's series
 * rectangle, on the value axis of the chart's element renderer. The first series draws every
 * category but those of the secondary series; secondary series i draws the one category
 * chart.getEffectiveSeriesStart() (i = 1) or getGroupId() (i > 1).
 */
public abstract class ChartSeries implements SeriesStyle, Cloneable {

	/** Mark shapes of filled-symbol series, cycled by category (the legend cycles the same ones). */
	static final int[] MARKS = { 2, 4, 7, 6, 5, 3 };

	protected int type;
	protected ChartElement chart;
	protected boolean primarySeries;
	protected int axisType;
	protected int mode;
	protected int groupId = -1;
	protected boolean marker;
	protected int symbol = 1;
	protected boolean filledSymbol = true;
	protected int fillIndex = 1;
	protected int style;
	protected DataOption dataOption;
	protected transient SelectionStyle selection;
	/** Value labels of the last paint: {Double x, Double y, String text} in device space. */
	protected transient List<Object[]> valuePoints = new ArrayList<Object[]>();
	/** The device points of each category of the last paint (for trend lines). */
	protected transient Map<Integer, List<Point2D.Double>> track = new TreeMap<Integer, List<Point2D.Double>>();

	protected ChartSeries(int type, ChartElement chart) {
		this.type = type;
		this.chart = chart;
		dataOption = new DataOption(type == 4 || type == 21 ? DataOption.LAST : DataOption.SUM, false);
	}

	/** The series class that draws a chart kind. */
	public static ChartSeries forKind(int kind, ChartElement chart) {
		switch (kind) {
		case 10:
			return new FrequencySeries(chart);
		case 11:
			return new ShapeScaleNormalSeries(chart);
		case 12:
			return new ShapeScaleSeries(chart);
		case 13:
			return new ShapeScalePlotSeries(chart);
		case 14:
			return new CharacteristicLifeSeries(chart);
		case 15:
			return new ScaleParameterSeries(chart);
		case 18:
			return new ContourSeries(chart);
		default:
			return new BasicSeries(kind, chart);
		}
	}

	/** Paints the series; xOff, yOff is the device origin of the chart. */
	public void paint(Graphics g, int xOff, int yOff, double zoom) {
		valuePoints.clear();
		track.clear();
		Rectangle r = chart.getSeriesRect();
		Rectangle2D a = new Rectangle2D.Double(xOff + r.x * zoom, yOff + r.y * zoom, r.width * zoom, r.height * zoom);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try {
			draw(g2, a, zoom);
		} finally {
			g2.dispose();
		}
	}

	/** Paints the series in one colour of the style, with its value labels when showValues is set. */
	public void paint(Graphics g, int xOff, int yOff, double zoom, SelectionStyle style, boolean showValues) {
		selection = style;
		try {
			paint(g, xOff, yOff, zoom);
		} finally {
			selection = null;
		}
		if (showValues) {
			g.setColor(Color.black);
			g.setFont(new Font(ChartDefaults.DEFAULT_FONT_NAME, Font.PLAIN, (int) Math.max(1, Math.round(ChartDefaults.DEFAULT_FONT_SIZE * zoom))));
			for (Object[] p : valuePoints)
				g.drawString((String) p[2], (int) Math.round((Double) p[0]), (int) Math.round((Double) p[1]));
		}
	}

	/** Draws into the device rectangle a of the series area. */
	protected abstract void draw(Graphics2D g, Rectangle2D a, double zoom);

	/** {min, max} of what the series puts on the value axis; null when it has no axes. */
	public abstract double[] valueRange();

	/** {min, max} of a numeric x axis, or null when x is the labels. */
	public double[] xRange() {
		return null;
	}

	/** Whether the value axis must take in 0 (bars and areas). */
	public boolean fromZero() {
		return false;
	}

	/** The labels of the category axis: those before the first unused (null) slot. */
	public String[] categoryLabels() {
		String[] l = chart.getLabels();
		int n = 0;
		while (n < l.length && l[n] != null)
			n++;
		String[] r = new String[n];
		System.arraycopy(l, 0, r, 0, n);
		return r;
	}

	public List<Object[]> getValuePoints() {
		return valuePoints;
	}

	public Map<Integer, List<Point2D.Double>> getTrack() {
		return track;
	}

	/** The value text at label index i of the first category the series draws ("" when none). */
	public String getValueText(int i) {
		int[] cs = ownedCategories();
		String[][][] cube = chart.getDataCube();
		if (cs.length == 0 || cube == null || cube.length == 0 || i < 0 || i >= cube[0][cs[0]].length)
			return "";
		String v = cube[0][cs[0]][i];
		return v == null ? "" : v;
	}

	public String getLabelText(int i) {
		return chart.getLabelAt(i);
	}

	public void setPrimarySeries(boolean primary) {
		primarySeries = primary;
	}

	public void setChartElement(ChartElement chart) {
		this.chart = chart;
	}

	public int getAxisType() {
		return axisType;
	}

	/** 3 puts the secondary series on its own value axis at the right. */
	public void setAxisType(int axisType) {
		this.axisType = axisType;
	}

	public DataOption getDataOption() {
		return dataOption;
	}

	public void setDataOption(DataOption dataOption) {
		this.dataOption = dataOption;
	}

	/** Whether line rows must be combined or sorted by the full build rather than taken raw. */
	public boolean requiresProcessing() {
		return dataOption.getAggregate() != DataOption.LAST || dataOption.isSorted();
	}

	public int getType() {
		return type;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getOrderId() {
		return getGroupId();
	}

	public boolean isMarker() {
		return marker;
	}

	public int getSymbol() {
		return symbol;
	}

	public boolean isFilledSymbol() {
		return filledSymbol;
	}

	public int getFillIndex() {
		return fillIndex;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		ChartSeries s = (ChartSeries) super.clone();
		s.valuePoints = new ArrayList<Object[]>();
		s.track = new TreeMap<Integer, List<Point2D.Double>>();
		return s;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass())
			return false;
		ChartSeries s = (ChartSeries) o;
		return type == s.type && axisType == s.axisType && mode == s.mode && groupId == s.groupId && marker == s.marker
				&& symbol == s.symbol && filledSymbol == s.filledSymbol && fillIndex == s.fillIndex && style == s.style
				&& dataOption.equals(s.dataOption);
	}

	@Override
	public int hashCode() {
		return type * 31 + mode;
	}

	/** The index of this series in the chart. */
	protected int seriesIndex() {
		ChartSeries[] s = chart.getElements();
		for (int i = 0; i < s.length; i++)
			if (s[i] == this)
				return i;
		return 0;
	}

	/** The categories this series draws. */
	protected int[] ownedCategories() {
		ChartSeries[] s = chart.getElements();
		int n = chart.getCategories() == null ? 0 : chart.getCategories().length;
		int me = seriesIndex();
		List<Integer> mine = new ArrayList<Integer>();
		for (int c = 0; c < n; c++) {
			int owner = 0;
			for (int i = 1; i < s.length; i++)
				if (s[i] != null && (i == 1 ? chart.getEffectiveSeriesStart() : s[i].getGroupId()) == c)
					owner = i;
			if (owner == me)
				mine.add(c);
		}
		int[] r = new int[mine.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = mine.get(i);
		return r;
	}

	/** The value axis: the secondary one (axes[3]) for a secondary series when series 0 has axis type 3. */
	protected Axis valueAxis() {
		Axis[] axes = chart.getElementRenderer().getAxes();
		return seriesIndex() > 0 && chart.getElements()[0].getAxisType() == 3 ? axes[3] : axes[1];
	}

	protected Axis xAxis() {
		return chart.getElementRenderer().getAxes()[0];
	}

	/** The device y of a value on the value axis. */
	protected double vy(double v, Rectangle2D a) {
		return a.getMaxY() - valueAxis().fraction(v) * a.getHeight();
	}

	/** The device x of a value on a numeric x axis. */
	protected double vx(double v, Rectangle2D a) {
		return a.getX() + xAxis().fraction(v) * a.getWidth();
	}

	protected int labelCount() {
		return categoryLabels().length;
	}

	/** The palette colour of category c at label l: per label with one category, else per category. */
	protected Color color(int c, int l) {
		if (selection != null)
			return selection.getColor();
		boolean single = chart.getCategories().length == 1;
		int[] p = single ? chart.getRawColors() : chart.getColors();
		return new Color(p[(single ? l : c) % 30]);
	}

	/** The series palette colour i (the selection colour while selected). */
	protected Color palette(int i) {
		return selection != null ? selection.getColor() : new Color(chart.getColors()[i % 30]);
	}

	protected String cell(int c, int l) {
		String[][][] cube = chart.getDataCube();
		return cube[0][c][l];
	}

	protected void record(int c, double x, double y, String text) {
		List<Point2D.Double> t = track.get(c);
		if (t == null)
			track.put(c, t = new ArrayList<Point2D.Double>());
		t.add(new Point2D.Double(x, y));
		if (text != null)
			valuePoints.add(new Object[] { x, y, text });
	}

	/** The number in a text, NaN when it is empty or not a number. */
	public static double num(String s) {
		if (s == null)
			return Double.NaN;
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** {min, max} over the given categories of the cube, or null when there is no number. */
	protected double[] range(int[] cs) {
		double lo = Double.NaN, hi = Double.NaN;
		int n = labelCount();
		for (int c : cs)
			for (int l = 0; l < n; l++) {
				double v = num(cell(c, l));
				if (Double.isNaN(v))
					continue;
				lo = Double.isNaN(lo) ? v : Math.min(lo, v);
				hi = Double.isNaN(hi) ? v : Math.max(hi, v);
			}
		return Double.isNaN(lo) ? null : new double[] { lo, hi };
	}
}
