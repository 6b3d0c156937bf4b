package app.chart.series;

import app.chart.element.ChartElement;

/** Kind 15: the one-parameter (exponential) distribution of its scale, the mean life. */
public class ScaleParameterSeries extends DistributionSeries {

	private String scaleExpr = "";
	private double scale = 7076.34;

	public ScaleParameterSeries(ChartElement chart) {
		super(15, chart);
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

	@Override
	protected double[] densities(double x) {
		return new double[] { exponential(x, 0, scale) };
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && scaleExpr.equals(((ScaleParameterSeries) o).scaleExpr);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
