/*
 * Holds one chart's geometry, style and data, and paints it through a set of helper renderers and
 * one or two series objects. Rows arrive as a Vector of String arrays. loadData picks a
 * ChartDataBuilder or ChartDataParser route by the integer kind and leaves labels, categories,
 * series names and a three-level string cube in fields that the renderers and series read back
 * through the getters. When paint finds no data it loads fixed sample rows through applyDefaults,
 * draws a bare frame, then empties the arrays again, so every later paint repeats that path until
 * real data is loaded. Otherwise paint runs computeLayout, which fills the legend, plot and series
 * rectangles, and then draws labels, axes, series, legend, values, trend and extra layers and the
 * border in a fixed order.
 */
package app.chart.element;

import com.quadebex.viewer.report.preview.UbiViewer;
import app.chart.data.BorderPainter;
import app.chart.data.ChartDataBuilder;
import app.chart.data.ChartDataParser;
import app.chart.series.BasicSeries;
import app.chart.series.CharacteristicLifeSeries;
import app.chart.series.ChartSeries;
import app.chart.series.ContourSeries;
import app.chart.series.FrequencySeries;
import app.chart.series.ScaleParameterSeries;
import app.chart.series.ShapeScaleNormalSeries;
import app.chart.series.ShapeScalePlotSeries;
import app.chart.series.ShapeScaleSeries;
import app.chart.style.SelectionStyle;
import app.graphics.RectPainter;
import app.graphics.RectUtil;
import app.log.AppLog;
import app.report.layout.LayoutInfo;
import app.util.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

/**
 * Holds the layout, style and data of a chart and draws it.
 */
public class ChartElement implements Cloneable {
	
	/**
	 * Position and size are kept unzoomed; paint multiplies them by the zoom factor, so x 100 at
	 * zoom 1.5 is drawn at xOffset plus 150.
	 */
	private int x;

	private int y;

	private int width;

	private int height;

	/**
	 * Compared with 3 in layout and painting: value 3 adds depth to the vertical offset and
	 * switches axis drawing to paintWithDepth followed by a grid.
	 */
	private int chartType;

	/**
	 * Selects the series built in initRenderers, the loading route in loadData, the sample rows in
	 * applyDefaults and many branches of computeLayout and paint.
	 */
	private int kind;

	/**
	 * Kind of the optional second series; -1 means none, and then initRenderers builds no second
	 * series, needsRecalc returns true only for other reasons, and no secondary scale is painted.
	 */
	private int secondaryType;

	/**
	 * Configured start value; paint derives effectiveSeriesStart from it but never changes this
	 * field.
	 */
	private int seriesStart;

	private boolean secondaryScale;

	private boolean visible = true;

	private int borderWidth;

	private Color borderColor;

	private int borderStyle;

	/**
	 * Fixed 30-slot palette; the constructor copies the given array into it, so an argument longer
	 * than 30 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] colors = new int[30];

	private Color fillColor;

	private int depth;

	private boolean hidden;

	private boolean selected;

	private boolean showValues;

	private String title;

	private String subtitle;

	private boolean primary;

	private int seriesIndex;

	private int seriesCount;

	private int seriesLength;

	/**
	 * drawn and drawnFlag are assigned together by the constructor and setDrawn; code in this
	 * class reads drawnFlag to choose sample sets and to gate legend and value painting.
	 */
	private boolean drawn;

	private String[] labels;

	private String[] categories;

	/**
	 * Three-level string cube produced by the loaders; its shape depends on the route, e.g. kind
	 * 10 with 12 rows gives [1][1][12].
	 */
	private String[][][] dataCube;

	/**
	 * Extra cube filled only by the kind 19 and 20 route of loadData; setData and the other
	 * loaders leave it untouched.
	 */
	private String[][][] dataCubeA;
	
	private String[] seriesNames;

	private Legend legend;

	private LabelRenderer labelRenderer;

	private AxisRenderer axisRenderer;

	private SubtitleRenderer subtitleRenderer;

	private ValueRenderer valueRenderer;

	private ElementRenderer elementRenderer;

	/**
	 * Slot 0 holds the primary series and is read without a null check by paint, clone,
	 * computeSeriesBounds and the loaders; later slots may be null.
	 */
	private ChartSeries[] series;

	private TrendRenderer trendRenderer;

	private ExtraRenderer extraRenderer;

	/**
	 * These three rectangles stay null until computeLayout runs; computeSeriesBounds reads
	 * plotRect, so it needs the layout step first.
	 */
	private Rectangle legendRect;

	private Rectangle plotRect;

	private Rectangle seriesRect;

	private transient boolean drawnFlag = false;

	private transient boolean pending = false;

	/**
	 * Series start actually used for drawing; it starts equal to seriesStart and paint lowers it
	 * to the last category index when seriesStart is out of range.
	 */
	private int effectiveSeriesStart;

	private TitleStyle titleData;

	/**
	 * Second 30-slot copy of the constructor palette; setRawColors overwrites only its first 15
	 * entries.
	 */
	private int[] rawColors = new int[30];
	
	private String label;
	
	private int precision;
	
	private int scale;

	private Color color;

	private Color secondColor;
	
	/**
	 * Copy of chartType taken at construction and not updated afterwards.
	 */
	private int seriesValue;
	
	/**
	 * Zoomed on-screen bounds of the element, rebuilt on every paint call before the background
	 * fill and border use it.
	 */
	private Rectangle chartRect;
	
	/**
	 * Row range handed to the ChartDataBuilder routes; the short constructor sets both to 0.
	 */
	private int rangeStart = 0;
	
	private int rangeEnd = 0;
	
	private boolean active;	   

	/**
	 * Source of the reportForm that PropertyEvaluator reads in loadData; when it is null, each
	 * evaluation throws inside its try block and the fallback values remain.
	 */
	private UbiViewer viewer = null;
	
	/**
	 * Created eagerly, so getSettings returns a usable object until setLayout replaces it.
	 */
	private LayoutInfo layout = new LayoutInfo();

	/**
	 * Creates a chart with default style and builds its renderers.
	 * 
	 * @param x
	 *            horizontal position of a chart
	 * @param y
	 *            vertical position of a chart
	 * @param width
	 *            width of a chart
	 * @param height
	 *            height of a chart
	 * @param kind
	 *            style of a chart
	 */
	public ChartElement(int x, int y, int width, int height, int kind) {
		// Delegates with chartType 2, no secondary series (-1, -1), visible false, depth 8, empty
		// title and subtitle, drawn false and a zero row range; the full constructor leaves
		// renderers null, so initRenderers must run afterwards.
		this(x, y, width, height, 2, kind, -1, -1, false, false, ChartDefaults.DEFAULT_BORDER_WIDTH,
				ChartDefaults.DEFAULT_BORDER_COLOR, ChartDefaults.DEFAULT_BORDER_STYLE,
				ChartDefaults.DEFAULT_COLORS, ChartDefaults.DEFAULT_FILL_COLOR, false, false, 8, false, "",
				"", false, ChartDefaults.DEFAULT_LABEL, ChartDefaults.DEFAULT_PRECISION, ChartDefaults.DEFAULT_SCALE,
				ChartDefaults.DEFAULT_COLOR, Color.yellow, 0, 0, false);
		// Runs only after all fields are set, because kind, secondaryType and seriesStart decide
		// which series exist and the renderers receive this element.
		initRenderers();
	}

	/**
	 * Creates a chart from all of its properties. Renderers are not built here.
	 */
	public ChartElement(int x, int y, int width, int height, int chartType, int kind, int secondaryType,
			int seriesStart, boolean secondaryScale, boolean visible, int borderWidth, Color borderColor, int borderStyle,
			int[] colors, Color fillColor, boolean hidden, boolean selected, int depth, boolean showValues,
			String title, String subtitle, boolean drawn, String label, int precision, int scale, Color color, Color secondColor, 
			int rangeStart, int rangeEnd, boolean active) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.chartType = chartType;
		this.kind = kind;
		this.secondaryType = secondaryType;
		this.seriesStart = seriesStart;
		// Both start values begin equal; only paint later lowers the effective one.
		effectiveSeriesStart = seriesStart;
		this.secondaryScale = secondaryScale;
		this.visible = visible;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		this.borderStyle = borderStyle;
		// Copies element by element, so later changes to the caller's array don't reach this
		// chart; a source shorter than 30 leaves the remaining slots at 0.
		for (int i = 0; i < colors.length; i++)
			this.colors[i] = colors[i];
		this.fillColor = fillColor;
		this.hidden = hidden;
		this.selected = selected;
		this.depth = depth;
		this.showValues = showValues;
		this.title = title;
		this.subtitle = subtitle;
		// Keeps the two drawn flags equal from the start.
		this.drawn = drawnFlag = drawn;

		// Each chart gets its own title style, since the full constructor takes none as an
		// argument.
		titleData = new TitleStyle();

		// Fills rawColors from the same source, giving two independent arrays that clone later
		// copies separately.
		for (int i = 0; i < colors.length; i++) {
			rawColors[i] = colors[i];
		}

		this.label = label;
		this.precision = precision;
		this.scale = scale;
		this.color = color;
		this.secondColor = secondColor;
		this.seriesValue = chartType;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.active = active;
		
	}

	/**
	 * Sets the renderers which are used when a chart is drawn.
	 */
	public final void setRenderers(ChartSeries series[], ElementRenderer elementRenderer, LabelRenderer labelRenderer,
			SubtitleRenderer subtitleRenderer, ValueRenderer valueRenderer, AxisRenderer axisRenderer, Legend legend,
			TrendRenderer trendRenderer, ExtraRenderer extraRenderer) {
		// Stores the given objects as they are, with no copying and no rebinding to this element,
		// so the caller must pass renderers built for this chart; equals later needs non-null
		// trend and extra renderers on this side.
		this.series = series;
		this.elementRenderer = elementRenderer;
		this.labelRenderer = labelRenderer;
		this.subtitleRenderer = subtitleRenderer;
		this.valueRenderer = valueRenderer;
		this.axisRenderer = axisRenderer;
		this.legend = legend;
		this.trendRenderer = trendRenderer;
		this.extraRenderer = extraRenderer;
	}

	public final void setViewer(UbiViewer v) {
		viewer = v;
	}

	public final UbiViewer getViewer() {
		return viewer;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getElementWidth() {
		return width;
	}

	public final int getElementHeight() {
		return height;
	}

	public final int getSeriesValue() {
		return seriesValue;
	}

	public final int getChartType() {
		return chartType;
	}

	public final void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public final void setSeriesIndex(int seriesIndex) {
		this.seriesIndex = seriesIndex;
	}

	public final void setSeriesCount(int seriesCount) {
		this.seriesCount = seriesCount;
	}

	public final void setSeriesLength(int seriesLength) {
		this.seriesLength = seriesLength;
	}

	public final boolean isDrawn() {
		return drawn;
	}

	public final int getSeriesCount() {
		return seriesCount;
	}

	public final int getSeriesIndex() {
		return seriesIndex;
	}

	public final int getSeriesLength() {
		return seriesLength;
	}

	public final String getTitle() {
		return title;
	}

	public final String getSubtitle() {
		return subtitle;
	}

	public final String getLabel() {
		return label;
	}

	public final int getPrecision() {
		return precision;
	}

	public final int getScale() {
		return scale;
	}

	public final Color getColor() {
		return color;
	}

	public final Color getSecondColor() {
		return secondColor;
	}
	
	public final int getRangeStart(){
		return rangeStart;
	}
	
	public final int getRangeEnd(){
		return rangeEnd;
	}

	public final int getKind() {
		return kind;
	}

	public final int getSecondaryType() {
		return secondaryType;
	}

	public final int getEffectiveSeriesStart() {
		return effectiveSeriesStart;
	}

	public final int getSeriesStart() {
		return seriesStart;
	}

	public final boolean isSecondaryScale() {
		return secondaryScale;
	}

	public final boolean isVisible() {
		return visible;
	}

	public final int getBorderWidth() {
		return borderWidth;
	}

	public final Color getBorderColor() {
		return borderColor;
	}

	public final int getBorderStyle() {
		return borderStyle;
	}

	/**
	 * Returns the internal palette itself, so changes by the caller alter this chart directly.
	 */
	public final int[] getColors() {
		return colors;
	}

	public final Color getFillColor() {
		return fillColor;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final boolean isSelectedFlag() {
		return selected;
	}

	public final int getDepth() {
		return depth;
	}

	public final boolean isShowValues() {
		return showValues;
	}

	public final TitleStyle getTitleData() {
		return titleData;
	}

	public final void setTitleData(TitleStyle titleData) {
		this.titleData = titleData;
	}

	public final int[] getRawColors() {
		return rawColors;
	}

	public final void setRawColors(int[] rawColors) {
		// Copies only the first 15 entries; the argument needs at least 15 elements, and slots 15
		// to 29 keep their earlier values.
		for (int i = 0; i < 15; i++) {
			this.rawColors[i] = rawColors[i];
		}
	}
	
	public final boolean isActive(){
		return active;
	}

	/**
	 * The helper renderers are built before the series, each receiving this element except
	 * AxisRenderer, which is built without an owner.
	 */
	private void initRenderers() {
		legend = new Legend(this);
		labelRenderer = new LabelRenderer(this);
		axisRenderer = new AxisRenderer();
		subtitleRenderer = new SubtitleRenderer(this);
		valueRenderer = new ValueRenderer(this);
		elementRenderer = new ElementRenderer(this);
		// Always two slots, so index 1 exists even when no second series is made; equals and
		// getPrimaryValue read that slot directly.
		series = new ChartSeries[2];
		series[0] = createSeries(kind);
		// Both secondaryType and seriesStart must be set; with either at -1, slot 1 stays null and
		// paint draws a single series.
		if (secondaryType != -1 && seriesStart != -1)
			series[1] = createSeries(secondaryType);
		trendRenderer = new TrendRenderer(this);
		extraRenderer = new ExtraRenderer(this);
	}

	private ChartSeries createSeries(int aKind) {
		// loadData casts the result to a specific class for kinds 10 to 15 and 18, so forKind must
		// return that class for those kinds or the cast throws ClassCastException.
		ChartSeries series = ChartSeries.forKind(aKind, this);
		return series;
	}

	public final Legend getLegend() {
		return legend;
	}

	public final LabelRenderer getLabelRenderer() {
		return labelRenderer;
	}

	public final AxisRenderer getAxisRenderer() {
		return axisRenderer;
	}

	public final SubtitleRenderer getSubtitleRenderer() {
		return subtitleRenderer;
	}

	public final ValueRenderer getValueRenderer() {
		return valueRenderer;
	}

	public final ElementRenderer getElementRenderer() {
		return elementRenderer;
	}

	public final ChartSeries[] getElements() {
		return series;
	}

	public final Rectangle getLegendRect() {
		return legendRect;
	}

	public final Rectangle getPlotRect() {
		return plotRect;
	}

	public final Rectangle getSeriesRect() {
		return seriesRect;
	}

	public final TrendRenderer getTrendRenderer() {
		return trendRenderer;
	}

	public final ExtraRenderer getExtraRenderer() {
		return extraRenderer;
	}

	public final void setData(String[] labels, String[] categories, String[] seriesNames, String[][][] dataCube) {

		// Stores the references without copying; dataCubeA keeps its previous value.
		this.labels = labels;
		this.categories = categories;
		this.seriesNames = seriesNames;
		this.dataCube = dataCube;
	}

	public final String[] getLabels() {
		return labels;
	}

	public final String[] getCategories() {
		return categories;
	}

	public final String[] getSeriesNames() {
		return seriesNames;
	}

	public final String[][][] getDataCube() {
		return dataCube;
	}

	public final String[][][] getDataCubeA() {
		return dataCubeA;
	}

	public final String getLabelAt(int index) {
		// Returns an empty string instead of throwing: with three labels, index 3 or -1 both give
		// an empty string.
		if (labels == null || index < 0 || index >= labels.length)
			return "";
		return labels[index];
	}

	/**
	 * Converts the given rows into labels, categories, series names and the data cube
	 * according to the chart kind.
	 * 
	 * @param aData rows of chart data
	 */
	public final void loadData(Vector aData) {

		// Kind 10 sizes the arrays from the row count before parsing; for 12 rows labels gets 12
		// slots and dataCube is [1][1][12], and ChartDataParser fills them in place using the bin
		// setting of the FrequencySeries in slot 0.
		if (kind == 10) {
			labels = new String[aData.size()];
			dataCube = new String[1][1][aData.size()];
			// The single category and series name stay null; only the length of 1 matters to later
			// checks such as categories.length in paint.
			categories = new String[1];
			seriesNames = new String[1];
			ChartDataParser.parse(aData, 1, ((FrequencySeries) series[0]).getBinSetting(), labels, dataCube);
		} else if (kind == 11) {
			categories = new String[1];
			seriesNames = new String[1];
			// Fallback parameters, kept when the rows are the sample rows or when evaluation
			// fails.
			double shapeParam = 6.30634, scaleParam = 937.336;
			double mean = 874.194, stdDev = 171.501;

			ShapeScaleNormalSeries aSeries = (ShapeScaleNormalSeries) series[0];

			// parameters are only evaluated when the rows are not the built-in sample data
			if (!(aData.size() == 15 && ((String[]) aData.elementAt(0))[0].equals("807") && ((String[]) aData.elementAt(14))[0]
					.equals("1050"))) {
				// The size and the first and last values match the rows of
				// applyDistributionDefaults; the test short-circuits, so an empty Vector never
				// reaches elementAt and comes here. Each pair shares one try: if the shape value
				// parses but the scale value throws, shapeParam keeps its new value while
				// scaleParam stays at its fallback.
				try {
					// PropertyEvaluator gets the fallback text and the series' current setting and
					// must return text that Double.valueOf can parse; a NumberFormatException, or
					// a NullPointerException from a null viewer, lands in the catch.
					shapeParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "6.30634",
							aSeries.getShapeParameter(), "String")).doubleValue();
					scaleParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "937.336",
							aSeries.getScaleParameter(), "String")).doubleValue();
				} catch (Exception e) {
					// Failures are only printed to standard output; the chart still draws with the
					// fallback numbers.
					System.out.println("형상모수, 척도모수 변경 시 에러");
				}
				// Mean and standard deviation are evaluated in a separate try, so a failure in the
				// first pair does not stop this one.
				try {
					mean = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "874.194",
							aSeries.getMean(), "String")).doubleValue();
					stdDev = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "171.501",
							aSeries.getStdDev(), "String")).doubleValue();
				} catch (Exception e) {
					System.out.println("평균, 표준편차 변경 시 에러");
				}
			}
			// The series always receives a value, evaluated or fallback, before the rows are
			// built.
			aSeries.setShapeParameter(shapeParam);
			aSeries.setScaleParameter(scaleParam);
			aSeries.setMean(mean);
			aSeries.setStdDev(stdDev);
			ChartDataBuilder aRenderer = new ChartDataBuilder();
			// Distribution rows go through buildDistribution with both index arguments 1;
			// categories and series names stay the length-1 arrays made above.
			aRenderer.buildDistribution(aData, 1, 1);
			this.labels = aRenderer.getLabels();
			this.dataCube = aRenderer.getDataCube();
		} else if (kind == 12) {
			categories = new String[1];
			seriesNames = new String[1];
			double shapeParam = 6.30634, scaleParam = 937.336;

			// Same route as kind 11, but only the shape and scale pair is evaluated, with a
			// ShapeScaleSeries in slot 0.
			ShapeScaleSeries aSeries = (ShapeScaleSeries) series[0];

			if (!(aData.size() == 15 && ((String[]) aData.elementAt(0))[0].equals("807") && ((String[]) aData.elementAt(14))[0]
					.equals("1050"))) {
				try {
					shapeParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "6.30634",
							aSeries.getShapeParameter(), "String")).doubleValue();
					scaleParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "937.336",
							aSeries.getScaleParameter(), "String")).doubleValue();
				} catch (Exception e) {
					System.out.println("형상모수, 척도모수 변경 시 에러");
				}
			}
			aSeries.setShapeParameter(shapeParam);
			aSeries.setScaleParameter(scaleParam);

			ChartDataBuilder aRenderer = new ChartDataBuilder();
			aRenderer.buildDistribution(aData, 1, 1);
			this.labels = aRenderer.getLabels();
			this.dataCube = aRenderer.getDataCube();
		}

		else if (kind == 13) {
			categories = new String[1];
			seriesNames = new String[1];
			double shapeParam = 6.30634, scaleParam = 937.336;

			// Identical to the kind 12 branch except for the cast to ShapeScalePlotSeries.
			ShapeScalePlotSeries aSeries = (ShapeScalePlotSeries) series[0];

			if (!(aData.size() == 15 && ((String[]) aData.elementAt(0))[0].equals("807") && ((String[]) aData.elementAt(14))[0]
					.equals("1050"))) {
				try {
					shapeParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "6.30634",
							aSeries.getShapeParameter(), "String")).doubleValue();
					scaleParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "937.336",
							aSeries.getScaleParameter(), "String")).doubleValue();
				} catch (Exception e) {
					System.out.println("형상모수, 척도모수 변경 시 에러");
				}
			}
			aSeries.setShapeParameter(shapeParam);
			aSeries.setScaleParameter(scaleParam);

			ChartDataBuilder aRenderer = new ChartDataBuilder();
			aRenderer.buildDistribution(aData, 1, 1);
			this.labels = aRenderer.getLabels();
			this.dataCube = aRenderer.getDataCube();
		}

		else if (kind == 14) {
			categories = new String[1];
			seriesNames = new String[1];
			double scaleParam = 5377.2692, characteristicLife = 13462.7;

			// This sample check matches the 11 rows of applyCharacteristicLifeDefaults by their
			// first and last values.
			CharacteristicLifeSeries aSeries = (CharacteristicLifeSeries) series[0];

			if (!(aData.size() == 11 && ((String[]) aData.elementAt(0))[0].equals("11875") && ((String[]) aData.elementAt(10))[0]
					.equals("18875"))) {
				try {
					scaleParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "5377.2692",
							aSeries.getScaleParameter(), "String")).doubleValue();
					characteristicLife = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "13462.7",
							aSeries.getCharacteristicLife(), "String")).doubleValue();
				} catch (Exception e) {
					System.out.println("척도모수,특성수명 변경 시 에러");
				}
			}
			aSeries.setScaleParameter(scaleParam);
			aSeries.setCharacteristicLife(characteristicLife);

			ChartDataBuilder aRenderer = new ChartDataBuilder();
			aRenderer.buildDistribution(aData, 1, 1);
			this.labels = aRenderer.getLabels();
			this.dataCube = aRenderer.getDataCube();
		}

		else if (kind == 15) {
			categories = new String[1];
			seriesNames = new String[1];
			double scaleParam = 7076.34;
			// The 30-row check matches applyScaleParameterDefaults; only one parameter is
			// evaluated.
			ScaleParameterSeries aSeries = (ScaleParameterSeries) series[0];

			if (!(aData.size() == 30
					&& ((String[]) aData.elementAt(0))[0].equals("13") && ((String[]) aData
					.elementAt(29))[0].equals("18875"))) {
				try {
					scaleParam = Double.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "7076.34",
							aSeries.getScaleParameter(), "String")).doubleValue();
				} catch (Exception e) {
					System.out.println("척도모수 변경 시 에러");
				}
			}
			aSeries.setScaleParameter(scaleParam);

			ChartDataBuilder aRenderer = new ChartDataBuilder();
			aRenderer.buildDistribution(aData, 1, 1);
			this.labels = aRenderer.getLabels();
			this.dataCube = aRenderer.getDataCube();
		}

		else if (kind == 7) {
			// Kind 7 builds from point rows and, unlike the distribution kinds, takes categories
			// and series names from the builder too.
			ChartDataBuilder aRenderer = new ChartDataBuilder();
			aRenderer.buildPoints(aData);
			this.labels = aRenderer.getLabels();
			this.categories = aRenderer.getCategories();
			this.dataCube = aRenderer.getDataCube();
			this.seriesNames = aRenderer.getSeriesNames();
		} 
		else if (kind == 19 || kind == 20) {
			ChartDataBuilder aRenderer = new ChartDataBuilder();
			// The bubble kinds also read the builder's extra cube into dataCubeA, the only route
			// that sets it.
			aRenderer.buildBubble(aData);
			this.labels = aRenderer.getLabels();
			this.categories = aRenderer.getCategories();
			this.dataCube = aRenderer.getDataCube();
			this.seriesNames = aRenderer.getSeriesNames();
			this.dataCubeA = aRenderer.getExtraDataCube();
		} 
		else if (kind == 4 || kind == 21) {
			ChartDataBuilder aRenderer = new ChartDataBuilder();
			// needsRecalc decides whether the rows need the full build with the series' data
			// option or can go through buildRaw, which takes no data option.
			if (!needsRecalc())
				aRenderer.buildRaw(aData, rangeStart, rangeEnd);
			else	
				aRenderer.build(aData, rangeStart, rangeEnd, series[0].getDataOption());
			this.labels = aRenderer.getLabels();
			this.categories = aRenderer.getCategories();
			this.dataCube = aRenderer.getDataCube();
			this.seriesNames = aRenderer.getSeriesNames();
		}
		else if (kind == 18) {
			ChartDataBuilder aRenderer = new ChartDataBuilder();
			// Kind 18 builds like kind 7 but first applies series settings; there is no sample-row
			// check, so the evaluator runs on every load.
			aRenderer.buildPoints(aData);

			ContourSeries aSeries = (ContourSeries) series[0];

			boolean useFillColor = true;
			int seriesLimit = 10;
			// Both settings share one try: if the fill flag evaluates but the limit text does not
			// parse as an int, the flag keeps its new value and the limit stays 10.
			try {
				useFillColor = (Boolean.valueOf(PropertyEvaluator.evaluate(viewer.reportForm, this, "true",
						String.valueOf(aSeries.isUseFillColor()), "boolean")).booleanValue());
				seriesLimit = Integer.valueOf(
						PropertyEvaluator.evaluate(viewer.reportForm, this, "10", String
								.valueOf(aSeries.getSeriesLimit()), "String")).intValue();
			} catch (Exception e) {
				System.out.println("Contour Chart Error");
			}
			aSeries.setUseFillColor(useFillColor);
			aSeries.setSeriesLimit(seriesLimit);
			// Passes the series' own level values back through its setter after the new limit and
			// fill flag are set.
			aSeries.setLevelValues(aSeries.getLevelValues());

			this.labels = aRenderer.getLabels();
			this.categories = aRenderer.getCategories();
			this.dataCube = aRenderer.getDataCube();
			this.seriesNames = aRenderer.getSeriesNames();
		} else {
			ChartDataBuilder aRenderer = new ChartDataBuilder();
			// Every remaining kind uses the general build with the row range and the primary
			// series' data option.
			aRenderer.build(aData, rangeStart, rangeEnd, series[0].getDataOption());
			this.labels = aRenderer.getLabels();
			this.categories = aRenderer.getCategories();
			this.dataCube = aRenderer.getDataCube();
			this.seriesNames = aRenderer.getSeriesNames();
		}
	}
	
	/**
	 * Ignores kind and always uses buildDirect, so it sets no series parameters and leaves
	 * dataCubeA untouched.
	 */
	public final void loadDataDirect(Vector aData) {
		ChartDataBuilder aRenderer = new ChartDataBuilder();
		aRenderer.buildDirect(aData, rangeStart, rangeEnd, series[0].getDataOption());
		this.labels = aRenderer.getLabels();
		this.categories = aRenderer.getCategories();
		this.dataCube = aRenderer.getDataCube();
		this.seriesNames = aRenderer.getSeriesNames();
	}
	
	
	/**
	 * Loads data together with the names of its fields.
	 * 
	 * @param aData
	 * @param aFieldNames
	 */
	public final void loadDataWithNames(Vector aData, String[] aFieldNames) {

		// Like loadDataDirect, but the builder also gets the field names; the range and stock
		// sample loaders go through here instead of loadData.
		ChartDataBuilder aRenderer = new ChartDataBuilder();
		aRenderer.buildWithFieldNames(aData, aFieldNames, rangeStart, rangeEnd, series[0]
				.getDataOption());
		this.labels = aRenderer.getLabels();
		this.categories = aRenderer.getCategories();
		this.dataCube = aRenderer.getDataCube();
		this.seriesNames = aRenderer.getSeriesNames();
	}

	public final void setDrawn(boolean drawn) {
		// Keeps drawn and drawnFlag equal; drawnFlag then picks the sample sets in applyDefaults
		// and gates several legend and value cases in paint.
		this.drawn = drawnFlag = drawn;
	}

	public final boolean isDrawnFlag() {
		return drawnFlag;
	}

	/**
	 * Loads sample data for the current chart kind; used when no data is assigned.
	 */
	public final void applyDefaults() {
		// Each listed kind has its own sample set, and kinds 11, 12 and 13 share one. Any other
		// kind falls through to the multi-series set when drawnFlag is true, or to a five-row
		// single-series set otherwise.
		if (kind == 7)
			applyPointDefaults();
		else if (kind == 19 || kind == 20)
			applyBubbleDefaults(drawnFlag);
		else if (kind == 10)
			applyHistogramDefaults();
		else if (kind == 11)
			applyDistributionDefaults();
		else if (kind == 12)
			applyDistributionDefaults();
		else if (kind == 13)
			applyDistributionDefaults();
		else if (kind == 14)
			applyCharacteristicLifeDefaults();
		else if (kind == 15)
			applyScaleParameterDefaults();
		else if (kind == 8)
			applyStockDefaults();
		else if (kind == 17)
			applyRangeDefaults();
		else if (kind == 18)
			applyContourDefaults();
		else if (drawnFlag)
			applySeriesDefaults();
		else {
			// Five rows sharing one series name; loadData routes them by kind, as it would real
			// data.
			Vector<String[]> aData = new Vector<String[]>();
			String[] values1 = { "2001", "S", "12", "" };
			String[] values2 = { "2002", "S", "38", "" };
			String[] values3 = { "2003", "S", "26", "" };
			String[] values4 = { "2004", "S", "22", "" };
			String[] values5 = { "2005", "S", "11", "" };

			aData.addElement(values1);
			aData.addElement(values2);
			aData.addElement(values3);
			aData.addElement(values4);
			aData.addElement(values5);

			loadData(aData);
		}
	}

	/**
	 * Eight four-column rows for the point route; the second column takes two distinct values.
	 */
	public final void applyPointDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "0.1", "1", "10", "" };
		String[] values2 = { "0.4", "2", "10", "" };
		String[] values3 = { "0.5", "1", "15", "" };
		String[] values4 = { "0.7", "2", "15", "" };
		String[] values5 = { "1.0", "1", "13", "" };
		String[] values6 = { "1.0", "2", "13", "" };
		String[] values7 = { "1.3", "1", "14", "" };
		String[] values8 = { "1.5", "1", "18", "" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);

		loadData(aData);
	}

	/**
	 * The parameter, not the field, picks the set: with true the second column holds values, with
	 * false it is empty, while the other four columns are the same in both.
	 */
	public final void applyBubbleDefaults(boolean drawnFlag) {
		Vector<String[]> aData = new Vector<String[]>();

		if (drawnFlag) {
			String[] values4 = { "30", "1996", "35", "", "200" };
			String[] values5 = { "8", "1996", "15", "", "33" };
			String[] values6 = { "14", "1997", "35", "", "116" };
			String[] values7 = { "28", "1997", "25", "", "33" };
			String[] values8 = { "25", "1997", "35", "", "50" };

			aData.addElement(values4);
			aData.addElement(values5);
			aData.addElement(values6);
			aData.addElement(values7);
			aData.addElement(values8);
		} else {
			String[] values4 = { "30", "", "35", "", "200" };
			String[] values5 = { "8", "", "15", "", "33" };
			String[] values6 = { "14", "", "35", "", "116" };
			String[] values7 = { "28", "", "25", "", "33" };
			String[] values8 = { "25", "", "35", "", "50" };

			aData.addElement(values4);
			aData.addElement(values5);
			aData.addElement(values6);
			aData.addElement(values7);
			aData.addElement(values8);
		}

		loadData(aData);
	}

	/**
	 * Ten rows whose first and third columns match; loadData hands them to the kind 10 parser.
	 */
	public final void applyHistogramDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "31", "1", "31", "" };
		String[] values2 = { "35", "1", "35", "" };
		String[] values3 = { "36", "1", "36", "" };
		String[] values4 = { "41", "1", "41", "" };
		String[] values5 = { "42", "1", "42", "" };
		String[] values6 = { "44", "1", "44", "" };
		String[] values7 = { "45", "1", "45", "" };
		String[] values8 = { "46", "1", "46", "" };
		String[] values9 = { "46", "1", "46", "" };
		String[] values10 = { "47", "1", "47", "" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);
		aData.addElement(values9);
		aData.addElement(values10);

		loadData(aData);
	}

	/**
	 * Fifteen rows whose first value is 807 and last is 1050, exactly what the kind 11 to 13
	 * branches of loadData test for, so these rows keep the fixed parameters; changing the count
	 * or either end value makes loadData evaluate parameters for them.
	 */
	public final void applyDistributionDefaults() {

		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "807", "1", "1", "" };
		String[] values2 = { "884", "1", "1", "" };
		String[] values3 = { "950", "1", "1", "" };
		String[] values4 = { "1013", "1", "1", "" };
		String[] values5 = { "1031", "1", "1", "" };
		String[] values6 = { "1082", "1", "1", "" };
		String[] values7 = { "1105", "1", "1", "" };
		String[] values8 = { "1198", "1", "1", "" };
		String[] values9 = { "1251", "1", "1", "" };

		String[] values10 = { "550", "1", "2", "" };
		String[] values11 = { "650", "1", "2", "" };
		String[] values12 = { "750", "1", "9", "" };
		String[] values13 = { "850", "1", "7", "" };
		String[] values14 = { "950", "1", "3", "" };
		String[] values15 = { "1050", "1", "4", "" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);
		aData.addElement(values9);
		aData.addElement(values10);
		aData.addElement(values11);
		aData.addElement(values12);
		aData.addElement(values13);
		aData.addElement(values14);
		aData.addElement(values15);

		loadData(aData);
	}

	/**
	 * Eleven rows from 11875 to 18875, matching the kind 14 sample check in loadData.
	 */
	public final void applyCharacteristicLifeDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "11875", "1", "1", "" };
		String[] values2 = { "12300", "1", "1", "" };
		String[] values3 = { "12550", "1", "1", "" };
		String[] values4 = { "13150", "1", "1", "" };
		String[] values5 = { "13425", "1", "1", "" };
		String[] values6 = { "13800", "1", "1", "" };
		String[] values7 = { "14025", "1", "1", "" };
		String[] values8 = { "14700", "1", "1", "" };
		String[] values9 = { "15175", "1", "1", "" };
		String[] values10 = { "16850", "1", "1", "" };
		String[] values11 = { "18875", "1", "1", "" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);
		aData.addElement(values9);
		aData.addElement(values10);
		aData.addElement(values11);

		loadData(aData);
	}

	/**
	 * Thirty rows from 13 to 18875, matching the kind 15 sample check; changing the count or
	 * either end value would make loadData evaluate parameters for them.
	 */
	public final void applyScaleParameterDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "13", "1", "1", "" };
		String[] values2 = { "33", "1", "1", "" };
		String[] values3 = { "45", "1", "1", "" };
		String[] values4 = { "1000", "1", "1", "" };
		String[] values5 = { "1111", "1", "1", "" };
		String[] values6 = { "1212", "1", "1", "" };
		String[] values7 = { "1313", "1", "1", "" };
		String[] values8 = { "2121", "1", "1", "" };
		String[] values9 = { "3232", "1", "1", "" };
		String[] values10 = { "3333", "1", "1", "" };
		String[] values11 = { "3435", "1", "1", "" };
		String[] values12 = { "4444", "1", "1", "" };
		String[] values13 = { "4545", "1", "1", "" };
		String[] values14 = { "5000", "1", "1", "" };
		String[] values15 = { "5555", "1", "1", "" };
		String[] values16 = { "7000", "1", "1", "" };
		String[] values17 = { "10000", "1", "1", "" };
		String[] values18 = { "10450", "1", "1", "" };
		String[] values19 = { "11875", "1", "1", "" };
		String[] values20 = { "12222", "1", "1", "" };
		String[] values21 = { "12300", "1", "1", "" };
		String[] values22 = { "12500", "1", "1", "" };
		String[] values23 = { "13150", "1", "1", "" };
		String[] values24 = { "13425", "1", "1", "" };
		String[] values25 = { "13800", "1", "1", "" };
		String[] values26 = { "14025", "1", "1", "" };
		String[] values27 = { "14700", "1", "1", "" };
		String[] values28 = { "15175", "1", "1", "" };
		String[] values29 = { "16850", "1", "1", "" };
		String[] values30 = { "18875", "1", "1", "" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);
		aData.addElement(values9);
		aData.addElement(values10);
		aData.addElement(values11);
		aData.addElement(values12);
		aData.addElement(values13);
		aData.addElement(values14);
		aData.addElement(values15);
		aData.addElement(values16);
		aData.addElement(values17);
		aData.addElement(values18);
		aData.addElement(values19);
		aData.addElement(values20);
		aData.addElement(values21);
		aData.addElement(values22);
		aData.addElement(values23);
		aData.addElement(values24);
		aData.addElement(values25);
		aData.addElement(values26);
		aData.addElement(values27);
		aData.addElement(values28);
		aData.addElement(values29);
		aData.addElement(values30);

		loadData(aData);
	}

	/**
	 * Eight rows whose four columns all hold numbers, read by the kind 18 point route.
	 */
	public final void applyContourDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "10", "10", "1", "1" };
		String[] values2 = { "10", "25", "1.5", "1" };
		String[] values3 = { "10", "30", "3", "1" };
		String[] values4 = { "40", "12", "1.2", "1" };
		String[] values5 = { "40", "25", "2.4", "1" };
		String[] values6 = { "40", "30", "3", "1" };
		String[] values7 = { "50", "10", "1.5", "1" };
		String[] values8 = { "50", "12", "1.2", "1" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);

		loadData(aData);
	}

	/**
	 * Six four-column rows loaded with RANGE_FIELD_NAMES through loadDataWithNames instead of the
	 * kind-based routes.
	 */
	public final void applyRangeDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "2001", "20", "30", "10" };
		String[] values2 = { "2002", "15", "25", "5" };
		String[] values3 = { "2003", "40", "60", "20" };
		String[] values4 = { "2004", "17", "20", "14" };
		String[] values5 = { "2005", "7", "10", "4" };
		String[] values6 = { "2006", "25", "40", "10" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);

		loadDataWithNames(aData, ChartDefaults.RANGE_FIELD_NAMES);
	}

	/**
	 * Thirty five-column rows in three blocks of ten, loaded with STOCK_FIELD_NAMES; the first
	 * column's strings rise from row to row.
	 */
	public final void applyStockDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "20021110", "1350", "1410", "1500", "1250" };
		String[] values2 = { "20021111", "1212", "1220", "1600", "1134" };
		String[] values3 = { "20021112", "1258", "1430", "1550", "1150" };
		String[] values4 = { "20021113", "1325", "1540", "1652", "1290" };
		String[] values5 = { "20021114", "1356", "1450", "1656", "1261" };
		String[] values6 = { "20021115", "1324", "1230", "1573", "1112" };
		String[] values7 = { "20021116", "1382", "1270", "1535", "1225" };
		String[] values8 = { "20021117", "1446", "1320", "1568", "1205" };
		String[] values9 = { "20021118", "1578", "1490", "1622", "1324" };
		String[] values10 = { "20021119", "1519", "1300", "1662", "1274" };
		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);
		aData.addElement(values9);
		aData.addElement(values10);

		String[] values21 = { "20021120", "1360", "1310", "1550", "1200" };
		String[] values11 = { "20021121", "1222", "1420", "1534", "1200" };
		String[] values12 = { "20021122", "1248", "1430", "1605", "1150" };
		String[] values13 = { "20021123", "1375", "1340", "1552", "1190" };
		String[] values14 = { "20021124", "1346", "1350", "1556", "1161" };
		String[] values15 = { "20021125", "1314", "1330", "1573", "1232" };
		String[] values16 = { "20021126", "1352", "1470", "1535", "1225" };
		String[] values17 = { "20021127", "1426", "1330", "1568", "1105" };
		String[] values18 = { "20021128", "1538", "1390", "1622", "1224" };
		String[] values19 = { "20021129", "1519", "1250", "1662", "1274" };
		aData.addElement(values21);
		aData.addElement(values11);
		aData.addElement(values12);
		aData.addElement(values13);
		aData.addElement(values14);
		aData.addElement(values15);
		aData.addElement(values16);
		aData.addElement(values17);
		aData.addElement(values18);
		aData.addElement(values19);

		String[] values31 = { "20021200", "1390", "1410", "1650", "1230" };
		String[] values22 = { "20021201", "1282", "1212", "1534", "1200" };
		String[] values23 = { "20021202", "1278", "1420", "1505", "1250" };
		String[] values24 = { "20021203", "1365", "1530", "1652", "1290" };
		String[] values25 = { "20021204", "1356", "1440", "1656", "1261" };
		String[] values26 = { "20021205", "1344", "1250", "1573", "1212" };
		String[] values27 = { "20021206", "1332", "1260", "1535", "1225" };
		String[] values28 = { "20021207", "1426", "1370", "1668", "1105" };
		String[] values29 = { "20021208", "1518", "1480", "1522", "1124" };
		String[] values30 = { "20021209", "1509", "1390", "1662", "1274" };
		aData.addElement(values31);
		aData.addElement(values22);
		aData.addElement(values23);
		aData.addElement(values24);
		aData.addElement(values25);
		aData.addElement(values26);
		aData.addElement(values27);
		aData.addElement(values28);
		aData.addElement(values29);
		aData.addElement(values30);

		loadDataWithNames(aData, ChartDefaults.STOCK_FIELD_NAMES);

	}

	/**
	 * Sixteen rows with four series names, each with four label values, so the builder yields
	 * several series for the multi-series sample.
	 */
	public final void applySeriesDefaults() {
		Vector<String[]> aData = new Vector<String[]>();
		String[] values1 = { "2002", "Computer", "30", "" };
		String[] values2 = { "2003", "Computer", "55", "" };
		String[] values3 = { "2004", "Computer", "83", "" };
		String[] values4 = { "2005", "Computer", "90", "" };
		String[] values5 = { "2002", "Video", "36", "" };
		String[] values6 = { "2003", "Video", "13", "" };
		String[] values7 = { "2004", "Video", "36", "" };
		String[] values8 = { "2005", "Video", "42", "" };
		String[] values9 = { "2002", "Audio", "75", "" };
		String[] values10 = { "2003", "Audio", "62", "" };
		String[] values11 = { "2004", "Audio", "38", "" };
		String[] values12 = { "2005", "Audio", "29", "" };
		String[] values13 = { "2002", "Etc.", "65", "" };
		String[] values14 = { "2003", "Etc.", "60", "" };
		String[] values15 = { "2004", "Etc.", "40", "" };
		String[] values16 = { "2005", "Etc.", "47", "" };

		aData.addElement(values1);
		aData.addElement(values2);
		aData.addElement(values3);
		aData.addElement(values4);
		aData.addElement(values5);
		aData.addElement(values6);
		aData.addElement(values7);
		aData.addElement(values8);
		aData.addElement(values9);
		aData.addElement(values10);
		aData.addElement(values11);
		aData.addElement(values12);
		aData.addElement(values13);
		aData.addElement(values14);
		aData.addElement(values15);
		aData.addElement(values16);

		loadData(aData);
	}

	/**
	 * Computes the legend and plot areas.
	 * 
	 * @param g
	 * @param zoomFactor
	 *            scaling information
	 */
	public final void computeLayout(Graphics g, double zoomFactor) {
		// The legend size must be known first, because the plot rectangles below offset or shrink
		// by it.
		legendRect = legend.computeBounds(g, zoomFactor);

		// wUnit and hUnit are integer fractions of the unzoomed size, so a size smaller than the
		// divisor gives 0; the zoom factor reaches only the legend and series-area calls.
		int wUnit = width / ChartDefaults.LAYOUT_DIVISOR;
		int hUnit = height / ChartDefaults.LAYOUT_DIVISOR;
		// The plot starts below the label's margin, the label's height and one hUnit when the
		// label is visible, and below just hUnit otherwise.
		int vOffset = (labelRenderer.isVisible()) ? labelRenderer
				.getMargin()
				+ labelRenderer.getHeight() + hUnit : hUnit;
		// hOffset stays 0 except in the kind 9 branch, and only positions 3, 9 and 10 use it.
		int hOffset = 0;
		// chartType 3 also reserves the depth below the subtitle; e.g. subtitle height 20 and
		// depth 8 add 28.
		vOffset += (chartType == 3) ? subtitleRenderer.getHeight()
				+ depth : subtitleRenderer.getHeight();
		// Gap added after the legend width in positions 2, 11 and 12.
		int lw = wUnit;

		int unit = 1;

		// Kind 9 adds another label height and reads labels without a null check; when the value
		// renderer is enabled it widens the units and takes that label height back out if the
		// label is visible.
		if (kind == 9) {
			vOffset += labelRenderer.getHeight();

			if (!getValueRenderer().isEnabled())
				;
			else {
				// a wider unit is used when any label is longer than six characters
				for (int i = 0; i < labels.length; i++)
					if (labels[i].length() > 6)
						unit = 6;
				// With unit width 10 and a nine-character label, unit is 6, so wUnit is 120, lw 60
				// and hOffset 60; when no label exceeds six characters, wUnit is 20, lw 10 and
				// hOffset 10.
				wUnit = valueRenderer.getUnitWidth() * unit * 2;
				lw = wUnit - valueRenderer.getUnitWidth()
						* unit;
				hOffset += valueRenderer.getUnitWidth() * unit;
				vOffset -= labelRenderer.isVisible() ? labelRenderer
						.getHeight()
						: 0;
			}
		}

		int legendWidth = legendRect.width, legendHeight = legendRect.height;
		// The legend position picks one of five plot shapes; every branch also trims depth from
		// the width.
		switch (legend.getPosition()) {
		// Positions 1, 5 and 6 reserve the legend height and one hUnit above the plot: with
		// vOffset 40, legendHeight 20, hUnit 15 and height 300, the plot starts at 75 and is 225
		// high.
		case 1:
		case 5:
		case 6:
			plotRect = new Rectangle(0, vOffset + legendHeight + hUnit, width - depth, height
					- legendHeight - vOffset - hUnit);
			break;
		// Positions 2, 11 and 12 shift the plot right by the legend width plus lw and narrow it by
		// the legend width plus wUnit.
		case 2:
		case 11:
		case 12:
			plotRect = new Rectangle(legendWidth + lw, vOffset, width - legendWidth - wUnit - depth, height
					- vOffset);
			break;
		// Positions 3, 9 and 10 keep the plot at hOffset and narrow it by the legend width plus
		// wUnit.
		case 3:
		case 9:
		case 10:
			plotRect = new Rectangle(hOffset, vOffset, width - legendWidth - wUnit - depth, height
					- vOffset);
			break;
		// Positions 4, 7 and 8 shorten the plot by the legend height, one hUnit and half the size
		// of axis 0.
		case 4:
		case 7:
		case 8:
			plotRect = new Rectangle(0, vOffset, width - depth, height
					- legendHeight - vOffset - hUnit - (elementRenderer.getAxes())[0].getSize() / 2);
			break;
		// Position 0 and any unknown value use the full width, less depth, and the full height
		// below vOffset.
		case 0:
		default:
			plotRect = new Rectangle(0, vOffset, width - depth, height - vOffset);
			break;
		}

		// The series bounds are derived from plotRect, so this call must stay after the switch.
		computeSeriesBounds(g, zoomFactor);
	}

	/**
	 * Marks the primary series and calculates the area of the chart elements.
	 */
	public final void computeSeriesBounds(Graphics g, double scale) {
		// Slot 0 is always marked primary and every non-null later slot secondary, before the area
		// is computed.
		series[0].setPrimarySeries(true);
		for (int i = 1; i < series.length; i++)
			if (series[i] != null)
				series[i].setPrimarySeries(false);

		// Kinds 6 and 16 use an unchanged copy of plotRect; all others let elementRenderer compute
		// the area from it with the zoom factor passed as scale.
		seriesRect = (kind == 6 || kind == 16) ? new Rectangle(plotRect.x, plotRect.y, plotRect.width, plotRect.height) : elementRenderer
				.computeArea(g, plotRect, scale);
	}

	/**
	 * Returns the value text of the primary or the secondary series.
	 */
	public final String getPrimaryValue() {
		// When primary is false, the secondary series is asked for index 0 regardless of
		// seriesIndex, and slot 1 must hold a series.
		return primary ? series[0].getValueText(seriesIndex) : series[1]
				.getValueText(0);
	}

	public final String getPrimaryLabel() {
		// Both branches pass seriesLength; only the series that is asked differs.
		return primary ? series[0].getLabelText(seriesLength) : series[1]
				.getLabelText(seriesLength);
	}

	/**
	 * Paints the chart and legend. Sample data is drawn when no data is set.
	 * 
	 * @param g
	 * @param xOffset
	 *            horizontal scrolling information
	 * @param yOffset
	 *            vertical scrolling information
	 * @param zoomFactor
	 *            scaling information to apply to the element
	 */
	public final void paint(Graphics g, int xOffset, int yOffset, double zoomFactor) {

		// Offsets and size are zoomed and truncated to int: x 33 at zoom 1.5 gives 49 plus
		// xOffset.
		int xOff = xOffset + (int) (x * zoomFactor);
		int yOff = yOffset + (int) (y * zoomFactor);
		int w = (int) (width * zoomFactor);
		int h = (int) (height * zoomFactor);

		chartRect = new Rectangle(xOff, yOff, w, h);
		
		// The background is filled only when hidden is false; the border is drawn either way.
		if (!hidden) {
			Rectangle rc = RectUtil.adjust(chartRect, 0);
			RectPainter.fill((Graphics2D) g,
					rc, 1, fillColor);
		}

		// Checks labels and dataCube for null before reading lengths; any empty array sends paint
		// down the frame-only path.
		if (dataCube == null || labels == null || categories.length == 0 || dataCube.length == 0 || labels.length == 0) {
			// applyDefaults runs loadData, which fills labels, categories and dataCube so the
			// layout below has data to measure.
			applyDefaults();
			if (kind != 6 && kind != 16) {
				if (kind != 9) {
					computeLayout(g, zoomFactor);
					// The current axis visibility is saved, the axes are turned off for the frame,
					// and the saved values are restored after elementRenderer.paint, so the sample
					// frame shows no axes while the user's settings stay unchanged; axis 3 is
					// touched only when the series axis type is 3.
					boolean renderXaxis = (elementRenderer.getAxes())[0].isVisible();
					boolean renderYaxis = (elementRenderer.getAxes())[1].isVisible();
					boolean renderY2axis = false;

					if (series[0].getAxisType() == 3)
						renderY2axis = (elementRenderer.getAxes())[3].isVisible();

					(elementRenderer.getAxes())[0].setVisible(false);
					(elementRenderer.getAxes())[1].setVisible(false);
					if (series[0].getAxisType() == 3)
						(elementRenderer.getAxes())[3].setVisible(false);

					elementRenderer.paint(g, xOff, yOff, zoomFactor);

					(elementRenderer.getAxes())[0].setVisible(renderXaxis);
					(elementRenderer.getAxes())[1].setVisible(renderYaxis);
					if (series[0].getAxisType() == 3)
						(elementRenderer.getAxes())[3].setVisible(renderY2axis);
				} else {
					// Kind 9 hides only axis 1 for the frame.
					computeLayout(g, zoomFactor);
					boolean renderYaxis = (elementRenderer.getAxes())[1].isVisible();

					(elementRenderer.getAxes())[1].setVisible(false);

					elementRenderer.paint(g, xOff, yOff, zoomFactor);

					(elementRenderer.getAxes())[1].setVisible(renderYaxis);
				}
			}

			// Kind 9 draws axis lines instead of a grid, and axis type 3 gets neither.
			if (kind != 6 && kind != 16) {
				if (kind == 9)
					elementRenderer.paintAxisLines(g, xOff, yOff, zoomFactor);
				else if (series[0].getAxisType() != 3)
					elementRenderer.paintGrid(g, xOff, yOff, zoomFactor);
			}

			BorderPainter.paint(g, RectUtil.adjust(chartRect, 0),
					MathUtil.round(borderWidth * zoomFactor), borderStyle, borderColor);
			// Clearing to empty arrays makes the next paint take this path again, so sample rows
			// never count as real data; seriesNames is not cleared.
			labels = new String[0];
			dataCube = new String[0][0][0];
			categories = new String[0];
			return;
		}

		// Clamps the drawing start: seriesStart 5 with 3 categories gives 2. When seriesStart is
		// in range, effectiveSeriesStart keeps its previous value.
		if (seriesStart >= categories.length) {
			effectiveSeriesStart = categories.length - 1;
		}

		computeLayout(g, zoomFactor);

		// The label size is set after computeLayout has read labelRenderer.getHeight, so a change
		// here affects layout only on the next paint; e.g. height 300 gives a label height of 30.
		labelRenderer.setWidth(width - (width * 2 / ChartDefaults.LAYOUT_DIVISOR));
		labelRenderer.setHeight(height / 10);
		labelRenderer.paint(g, xOff, yOff, zoomFactor);

		// Kinds 6 and 16 skip the element area and axes entirely.
		if (kind != 6 && kind != 16) {
			elementRenderer.paint(g, xOff, yOff, zoomFactor);

			// Kinds 8 and 17, kind 9, and any chartType other than 3 use the flat axis call; other
			// kinds with chartType 3 draw axes with depth and then the grid.
			if (kind == 8 || kind == 17)
				axisRenderer.paint(g, xOff, yOff, zoomFactor, kind, series[0].getAxisType());
			else if (kind == 9 || chartType != 3)
				axisRenderer.paint(g, xOff, yOff, zoomFactor, kind, series[0].getAxisType());
			else {
				axisRenderer.paintWithDepth(g, xOff, yOff, zoomFactor, depth, kind);
				elementRenderer.paintGrid(g, xOff, yOff, zoomFactor);
			}
		}

		// Axis type 3 gets its axis lines here, before the series; other axis types get them after
		// the legend.
		if (series[0].getAxisType() == 3)
			elementRenderer.paintAxisLines(g, xOff, yOff, zoomFactor);

		// the secondary series is drawn first when it would otherwise cover the primary one
		if (((!(kind == 5) && secondaryType == 5) || (kind != 5 && kind != 1 && kind != 3 && (secondaryType == 1 || secondaryType == 3)))) {
			// primary is false while the secondary series paint and is set back to true for slot
			// 0; the other branch does not touch the flag.
			primary = false;
			for (int i = 1; i < series.length; i++) {
				// Later series are painted only when the kind is 1 or the primary axis type is 0.
				if (series[i] != null)
					if (kind == 1 || series[0].getAxisType() == 0)
						series[i].paint(g, xOff, yOff, zoomFactor);
			}
			primary = true;
			series[0].paint(g, xOff, yOff, zoomFactor);
		} else {
			series[0].paint(g, xOff, yOff, zoomFactor);
			for (int i = 1; i < series.length; i++) {
				if (series[i] != null) {
					if (kind == 1 || series[0].getAxisType() == 0)
						series[i].paint(g, xOff, yOff, zoomFactor);
				}
			}
		}

		// Kinds 17 and 18 use their own legend painters and kind 8 gets none; kinds 4, 21, 5, 7
		// and 10 to 15 show the standard legend only when drawnFlag is set; position 0 suppresses
		// every legend.
		if (kind == 9)
			;
		else if (kind == 17 && legend.getPosition() != 0)
			legend.paintRangeLegend(g, xOff, yOff, zoomFactor);
		else if (kind == 18 && legend.getPosition() != 0)
			legend.paintContourLegend(g, xOff, yOff, zoomFactor);
		else if (kind != 8 && legend.getPosition() != 0 && !((kind == 4 || kind == 21 || kind == 5 || kind == 7 || kind == 10 || kind == 11 || kind == 12
				|| kind == 13 || kind == 14 || kind == 15) && !isDrawnFlag()))
			legend.paint(g, xOff, yOff, zoomFactor);

		// Kind 9 with a single category draws no legend.
		if (kind == 9 && categories.length > 1 && legend.getPosition() != 0)
			legend.paint(g, xOff, yOff, zoomFactor);

		// The secondary scale needs both a secondary type and the secondaryScale flag.
		if (secondaryType != -1 && secondaryScale)
			elementRenderer.paintSecondary(g, xOff, yOff, zoomFactor);
		// Values are drawn for kinds 6 and 16 only when drawnFlag is set, and for kind 9 always.
		if (((kind == 6 || kind == 16) && drawnFlag) || kind == 9)
			valueRenderer.paint(g, xOff, yOff, zoomFactor);
		subtitleRenderer.paint(g, xOff, yOff, zoomFactor);

		// Axis lines go on top of the series and legend unless the axis type is 3 or the kind is 6
		// or 16.
		if (series[0].getAxisType() != 3 && kind != 6 && kind != 16)
			elementRenderer.paintAxisLines(g, xOff, yOff, zoomFactor);

		// Trend and extra layers are drawn only for the listed kinds and never with axis type 3;
		// kinds 2, 6, 8, 16 and 18 never get them.
		if (series[0].getAxisType() != 3) {
			if (kind == 1 || kind == 4 || kind == 21 || kind == 5 || kind == 3 || kind == 7 || kind == 19 || kind == 20
					|| kind == 17 || kind == 10 || kind == 11 || kind == 12 || kind == 13 || kind == 14
					|| kind == 15 || kind == 9) {
				trendRenderer.paint(g, xOff, yOff, zoomFactor);
				extraRenderer.paint(g, xOff, yOff, zoomFactor);
			}
		}

		// The border is painted last, so it lies over everything inside chartRect; its width is
		// zoomed and then rounded by MathUtil.round.
		BorderPainter.paint(g, RectUtil.adjust(chartRect, 0),
				MathUtil.round(borderWidth * zoomFactor), borderStyle, borderColor);
	}

	public final void paintWithStyle(Graphics g2d, int xOffset, int yOffset, double zoomFactor,
			SelectionStyle unselectStyle) {
		// Unlike paint, the offsets are passed through without adding this element's zoomed x and
		// y, no layout is computed, and each series gets the style and showValues flag.
		if (series != null) {
			for (int i = 0; i < series.length; i++) {
				if (series[i] != null) {
					series[i].paint(g2d, xOffset, yOffset, zoomFactor,
							unselectStyle, showValues);
				}
			}
		}
	}

	@Override
	public final Object clone() {
		ChartElement le = null;
		try {
			// super.clone copies every field by reference, so labels, categories, dataCube,
			// dataCubeA, seriesNames, viewer, layout and the computed rectangles stay shared with
			// the original; the code below replaces only the series, renderers, title style and
			// palettes.
			le = (ChartElement) super.clone();

			// The copy keeps the source array's length, and slot 0 is cloned without a null check.
			ChartSeries aSeries[] = new ChartSeries[this.series.length];
			aSeries[0] = (ChartSeries) this.series[0].clone();
			// Each cloned series is pointed at the new element, so it reads the clone's fields
			// rather than the original's.
			aSeries[0].setChartElement(le);

			for (int i = 1; i < aSeries.length; i++)
				if (this.series[i] != null) {
					aSeries[i] = (ChartSeries) this.series[i].clone();

					aSeries[i].setChartElement(le);
				} else
					aSeries[i] = null;

			le.series = aSeries;

			le.elementRenderer = (ElementRenderer) this.elementRenderer
					.clone();
			le.labelRenderer = (LabelRenderer) this.labelRenderer.clone();
			le.subtitleRenderer = (SubtitleRenderer) this.subtitleRenderer.clone();
			le.valueRenderer = (ValueRenderer) this.valueRenderer
					.clone();
			// AxisRenderer is cloned but not rebound, matching its construction without an owner.
			le.axisRenderer = (AxisRenderer) this.axisRenderer.clone();
			le.legend = (Legend) this.legend.clone();

			// Rebinding must follow the clones above; without it the copied renderers would still
			// read the original element.
			le.elementRenderer.setChartElement(le);
			le.labelRenderer.setChartElement(le);
			le.subtitleRenderer.setChartElement(le);
			le.valueRenderer.setChartElement(le);
			le.legend.setChartElement(le);

			// Trend and extra renderers may be null after setRenderers, so they are copied only
			// when present and otherwise stay null from super.clone.
			if (this.trendRenderer != null) {
				le.trendRenderer = (TrendRenderer) this.trendRenderer
						.clone();

				le.trendRenderer.setChartElement(le);
			}

			if (this.extraRenderer != null) {
				le.extraRenderer = (ExtraRenderer) this.extraRenderer
						.clone();

				le.extraRenderer.setChartElement(le);
			}

			// The title style and both palettes are copied, so edits to the clone's colors don't
			// reach the original.
			le.titleData = (TitleStyle) this.titleData.clone();

			le.colors = (int[]) this.colors
					.clone();
			le.rawColors = (int[]) this.rawColors.clone();

		} catch (CloneNotSupportedException ex) {
			// On failure the exception is only logged or printed; the method returns null if
			// super.clone failed, or a partly rebuilt copy if a later step threw.
			AppLog.error("Chart : " + ex.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return le;
	}
	
	/**
	 * Takes a ChartElement parameter, so it overloads Object.equals rather than overriding it, and
	 * collections keep using identity; le must be non-null.
	 */
	public final boolean equals(ChartElement le) {
		// Compares geometry, types, series start, border, palette, fill, visibility, hidden state
		// and row range; title, subtitle, depth, label, precision, scale, color, secondColor,
		// rawColors and the data arrays are among the fields left out.
		if (!(this.x == le.getX() && this.y == le.getY()
				&& this.width == le.getElementWidth() && this.height == le.getElementHeight()
				&& this.chartType == le.getChartType() && this.kind == le.getKind()
				&& this.secondaryType == le.getSecondaryType() && this.seriesStart == le.getSeriesStart()
				&& this.secondaryScale == le.isSecondaryScale() && this.visible == le.isVisible() && this.borderWidth == le.getBorderWidth() && this.borderColor
				.equals(le.getBorderColor())
				&& this.borderStyle == le.getBorderStyle() && Arrays.equals(this.colors, le.getColors()) && this.fillColor.equals(le.getFillColor())
				&& this.hidden == le.isHidden() && this.rangeStart == le.getRangeStart() && this.rangeEnd == le.getRangeEnd()))
			return false;

		// Every renderer and the title style are compared through their own equals; this side's
		// trendRenderer and extraRenderer must be non-null.
		if (!(this.legend.equals(le.getLegend())
				&& this.labelRenderer.equals(le.getLabelRenderer())
				&& this.axisRenderer.equals(le.getAxisRenderer())
				&& this.subtitleRenderer.equals(le.getSubtitleRenderer())
				&& this.valueRenderer.equals(le.getValueRenderer())
				&& this.elementRenderer.equals(le.getElementRenderer())
				&& this.trendRenderer.equals(le.getTrendRenderer())
				&& this.extraRenderer.equals(le.getExtraRenderer())
				&& this.titleData.equals(le.getTitleData())))
			return false;

		// A null slot 0 on this side counts as a match whatever the other side holds.
		if (this.series[0] == null) {
		} else if (this.series[0].equals(le.getElements()[0])) {
		} else
			return false;

		// Slot 1 matches only when both are null or both are equal; both series arrays need at
		// least two slots.
		if (this.series[1] == null && le.getElements()[1] == null) {
		} else if (this.series[1] == null) {
			return false;
		} else if (le.getElements()[1] == null) {
			return false;
		} else if (this.series[1].equals(le.getElements()[1])) {
		} else
			return false;

		return true;
	}

	/**
	 * @return whether rows of kinds 4 and 21 go through the full build instead of the raw one
	 */
	final boolean needsRecalc() {
		// Other kinds always report true, though loadData asks only for kinds 4 and 21.
		if(kind != 4 && kind != 21) return true;
		// The raw route is chosen only when the primary series needs no processing and there is no
		// secondary type; e.g. kind 4 with secondaryType 2 uses the full build.
		if(series[0].requiresProcessing()) return true;
		if(secondaryType != -1) return true;
		return false;
	}


	public final void setLayout(LayoutInfo layout) {
		this.layout = layout;
	}

	public final LayoutInfo getSettings() {
		return layout;
	}

	/**
	 * Returns the label renderer typed as a HeaderRenderer, so LabelRenderer must be assignable to
	 * that type.
	 */
	public final HeaderRenderer getHeaderRenderer() {
		return labelRenderer;
	}
	
	
}
