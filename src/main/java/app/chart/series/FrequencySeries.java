package app.chart.series;

import app.chart.data.BinSetting;
import app.chart.element.ChartElement;

/** The histogram series (kind 10): its bins come from its bin setting and are drawn as touching bars. */
public class FrequencySeries extends BasicSeries {

	private BinSetting binSetting = new BinSetting(0);

	public FrequencySeries(ChartElement chart) {
		super(10, chart);
	}

	public BinSetting getBinSetting() {
		return binSetting;
	}

	public void setBinSetting(BinSetting binSetting) {
		this.binSetting = binSetting;
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o) && binSetting.equals(((FrequencySeries) o).binSetting);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
