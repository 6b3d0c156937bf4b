/*
 * Adds a normal curve of mean and standard deviation as a second density beside the Weibull one,
 * each parameter held as an expression string and as the number the curve uses.
 */
package app.chart.series;

import app.chart.element.ChartElement;

/** Kind 11: the Weibull curve of shape and scale, and the normal curve of mean and standard deviation. */
public class ShapeScaleNormalSeries extends ShapeScaleSeries {

	private String meanExpr = "";
	private String stdDevExpr = "";
	private double mean = 874.194;
	private double stdDev = 171.501;

	public ShapeScaleNormalSeries(ChartElement chart) {
		super(11, chart);
	}

	/**
	 * Returns the expression, not the evaluated mean.
	 */
	public String getMean() {
		return meanExpr;
	}

	public void setMean(String expression) {
		meanExpr = expression;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}

	public String getStdDev() {
		return stdDevExpr;
	}

	public void setStdDev(String expression) {
		stdDevExpr = expression;
	}

	public void setStdDev(double stdDev) {
		this.stdDev = stdDev;
	}

	@Override
	protected double[] densities(double x) {
		// With the defaults, x = 1045.695 gives z = 1.
		double z = (x - mean) / stdDev;
		// Array order sets the colours: Weibull in palette 1, normal in palette 2.
		return new double[] { weibull(x, shape, scale), Math.exp(-z * z / 2) / (stdDev * Math.sqrt(2 * Math.PI)) };
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && meanExpr.equals(((ShapeScaleNormalSeries) o).meanExpr)
				&& stdDevExpr.equals(((ShapeScaleNormalSeries) o).stdDevExpr);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
