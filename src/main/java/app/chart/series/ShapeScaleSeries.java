package app.chart.series;

import app.chart.element.ChartElement;

/**
 * The Weibull distribution (kind 12): histogram and density curve of shape and scale. The
 * parameters are held as expressions (evaluated against the report form when data is loaded)
 * and as the evaluated numbers the curve is drawn from.
 */
public class ShapeScaleSeries extends DistributionSeries {

	protected String shapeExpr = "";
	protected String scaleExpr = "";
	protected double shape = 6.30634;
	protected double scale = 937.336;

	public ShapeScaleSeries(ChartElement chart) {
		this(12, chart);
	}

	protected ShapeScaleSeries(int kind, ChartElement chart) {
		super(kind, chart);
	}

	public String getShapeParameter() {
		return shapeExpr;
	}

	public void setShapeParameter(String expression) {
		shapeExpr = expression;
	}

	public void setShapeParameter(double shape) {
		this.shape = shape;
	}

	public double getShape() {
		return shape;
	}

	public String getScaleParameter() {
		return scaleExpr;
	}

	public void setScaleParameter(String expression) {
		scaleExpr = expression;
	}

	public void setScaleParameter(double scale) {
		this.scale = scale;
	}

	public double getScale() {
		return scale;
	}

	@Override
	protected double[] densities(double x) {
		return new double[] { weibull(x, shape, scale) };
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && shapeExpr.equals(((ShapeScaleSeries) o).shapeExpr)
				&& scaleExpr.equals(((ShapeScaleSeries) o).scaleExpr);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
