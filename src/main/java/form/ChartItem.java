package form;

import app.chart.element.ChartElement;
import app.chart.element.ChartDefaults;
import app.chart.series.CharacteristicLifeSeries;
import app.chart.series.ChartSeries;
import app.chart.series.ScaleParameterSeries;
import app.chart.series.ShapeScaleNormalSeries;
import app.chart.series.ShapeScaleSeries;

import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.ReportItem;

import model.DataSetInfo;

import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * A chart item of a form: when drawn it paints a ChartElement of its kind, at its box, from the rows of its data
 * set. Each chart row is made of the data set's columns named in order by {@code columns} (a quoted name is a
 * constant); the distribution kinds take their parameters as expressions on the form's arguments. Without rows the
 * chart paints its built-in sample.
 */
public class ChartItem extends ReportItem {
	private final int kind;
	private final String dataSet;
	private final String[] columns;
	private final boolean drawn;
	private final Hashtable parameters;
	private final UbiViewer viewer;
	private Vector rows = new Vector();

	public ChartItem(String id, int x, int y, int width, int height, int kind, String dataSet, String columns,
			boolean drawn, Hashtable parameters, UbiViewer viewer) {
		super(id, "CHART", x, y, width, height);
		this.kind = kind;
		this.dataSet = dataSet;
		this.columns = columns.length() == 0 ? new String[0] : columns.split(",");
		this.drawn = drawn;
		this.parameters = parameters;
		this.viewer = viewer;
	}

	/** Takes the chart rows from the loaded rows of its data set. */
	void bind(ReportForm form) {
		rows = new Vector();
		DataSetInfo source = (DataSetInfo) form.getDataSets().get(dataSet);
		if (source == null) {
			return;
		}
		java.util.List names = Arrays.asList(source.getColumns());
		for (int r = 0; r < source.getRows().size(); r++) {
			String[] cells = (String[]) source.getRows().get(r);
			String[] row = new String[columns.length];
			for (int c = 0; c < columns.length; c++) {
				String column = columns[c].trim();
				int at = names.indexOf(column);
				row[c] = column.startsWith("'") ? column.replace("'", "") : at >= 0 && at < cells.length ? cells[at] : "";
			}
			rows.add(row);
		}
	}

	@Override
	public void drawAtPrint(Graphics2D g, int offX, int offY, double zoom) {
		if (!getVisible()) {
			return;
		}
		ChartElement chart = new ChartElement(getStartXPos(), getStartYPos(), getWidth(), getHeight(), kind);
		ChartSeries series = chart.getElements()[0];
		if (series instanceof ShapeScaleSeries) {
			set("shape", ((ShapeScaleSeries) series)::setShapeParameter);
			set("scale", ((ShapeScaleSeries) series)::setScaleParameter);
		}
		if (series instanceof ShapeScaleNormalSeries) {
			set("mean", ((ShapeScaleNormalSeries) series)::setMean);
			set("stddev", ((ShapeScaleNormalSeries) series)::setStdDev);
		}
		if (series instanceof CharacteristicLifeSeries) {
			set("scale", ((CharacteristicLifeSeries) series)::setScaleParameter);
			set("life", ((CharacteristicLifeSeries) series)::setCharacteristicLife);
		}
		if (series instanceof ScaleParameterSeries) {
			set("scale", ((ScaleParameterSeries) series)::setScaleParameter);
		}
		chart.setViewer(viewer);
		chart.setDrawn(drawn);
		if (!rows.isEmpty()) {
			if (kind == 8) {
				chart.loadDataWithNames(rows, ChartDefaults.STOCK_FIELD_NAMES);
			} else if (kind == 17) {
				chart.loadDataWithNames(rows, ChartDefaults.RANGE_FIELD_NAMES);
			} else {
				chart.loadData(rows);
			}
		}
		chart.paint(g, (int) (offX * zoom), (int) (offY * zoom), zoom);
	}

	/** Hands the named parameter's expression to the series, when the form gives one. */
	private void set(String name, Consumer<String> setter) {
		if (parameters.get(name) != null) {
			setter.accept((String) parameters.get(name));
		}
	}
}
