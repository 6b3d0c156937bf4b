package app.chart.series;

import app.chart.element.ChartElement;

/**
 * Kind 14: the two-parameter exponential distribution given by its scale and its characteristic
 * life (the time by which 63.2 % have failed); its threshold is characteristic life - scale.
 */
public class CharacteristicLifeSeries extends DistributionSeries {

	private String lifeExpr = "";
	private double life = 13462.7;

	public CharacteristicLifeSeries(ChartElement chart) {
		super(14, chart, 5377.2692);
	}

	public String getCharacteristicLife() {
		return lifeExpr;
	}

	public void setCharacteristicLife(String expression) {
		lifeExpr = expression;
	}

	public void setCharacteristicLife(double life) {
		this.life = life;
	}

	@Override
	protected double[] densities(double x) {
		return new double[] { exponential(x, life - scale, scale) };
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && lifeExpr.equals(((CharacteristicLifeSeries) o).lifeExpr);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
