package app.chart.series;

import app.chart.element.ChartElement;

/**
 * The Weibull distribution (kind 12): histogram and density curve of shape and scale. The
 * parameters are held as expressions (evaluated against the report form when data is loaded)
 * and as the evaluated numbers the curve is drawn from.
 */
public class ShapeScaleSeries extends DistributionSeries {

	protected String shapeExpr = "";
	protected double shape = 6.30634;

	public ShapeScaleSeries(ChartElement chart) {
		this(12, chart);
	}

	protected ShapeScaleSeries(int kind, ChartElement chart) {
		super(kind, chart, 937.336);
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

	@Override
	protected double[] densities(double x) {
		return new double[] { weibull(x, shape, scale) };
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && shapeExpr.equals(((ShapeScaleSeries) o).shapeExpr);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
