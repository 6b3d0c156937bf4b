package app.chart.series;

import app.chart.element.ChartElement;

/** Kind 15: the one-parameter (exponential) distribution of its scale, the mean life. */
public class ScaleParameterSeries extends DistributionSeries {

	public ScaleParameterSeries(ChartElement chart) {
		super(15, chart, 7076.34);
	}

	@Override
	protected double[] densities(double x) {
		return new double[] { exponential(x, 0, scale) };
	}
}
