package app.chart.element;

import java.text.DecimalFormat;

/**
 * One axis of a chart's plot: a numeric scale (min, max and the tick step, widened to round
 * numbers) or the label slots of a category axis, and whether its labels are shown.
 */
public class Axis implements Cloneable {

	private boolean visible = true;
	private int size = ChartDefaults.DEFAULT_FONT_SIZE + 6;
	private double min = 0;
	private double max = 1;
	private double step = 0.2;
	private String[] labels;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The height of the band its labels take. */
	public int getSize() {
		return size;
	}

	/** Makes it a category axis of these label slots. */
	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	/** The label slots, or null for a numeric axis. */
	public String[] getLabels() {
		return labels;
	}

	/** Makes it a numeric axis over lo..hi (with 0 when zero is set), widened to whole tick steps. */
	public void setRange(double lo, double hi, boolean zero) {
		labels = null;
		if (zero) {
			lo = Math.min(lo, 0);
			hi = Math.max(hi, 0);
		}
		if (hi <= lo) {
			double pad = lo == 0 ? 1 : Math.abs(lo) * 0.1;
			lo -= zero && lo == 0 ? 0 : pad;
			hi += pad;
		}
		step = niceStep((hi - lo) / 5);
		min = Math.floor(lo / step + 1e-9) * step;
		max = Math.ceil(hi / step - 1e-9) * step;
	}

	/** 1, 2 or 5 times a power of ten, the nearest to the rough step. */
	static double niceStep(double rough) {
		double p = Math.pow(10, Math.floor(Math.log10(rough)));
		double f = rough / p;
		return (f < 1.5 ? 1 : f < 3 ? 2 : f < 7 ? 5 : 10) * p;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/** Where a value lies between min (0) and max (1). */
	public double fraction(double v) {
		return (v - min) / (max - min);
	}

	/** The value held inside min..max. */
	public double clamp(double v) {
		return Math.max(min, Math.min(max, v));
	}

	/** The tick values from min to max. */
	public double[] ticks() {
		int n = (int) Math.round((max - min) / step);
		double[] t = new double[n + 1];
		for (int i = 0; i <= n; i++)
			t[i] = min + i * step;
		return t;
	}

	/** The text of a tick value, with as many decimals as the step needs. */
	public String format(double v) {
		int decimals = Math.max(0, (int) -Math.floor(Math.log10(step) + 1e-9));
		StringBuilder p = new StringBuilder("0");
		if (decimals > 0)
			p.append('.').append("0".repeat(Math.min(decimals, 10)));
		String s = new DecimalFormat(p.toString()).format(Math.abs(v) < step * 1e-9 ? 0 : v);
		return s;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Axis && ((Axis) o).visible == visible && ((Axis) o).size == size;
	}

	@Override
	public int hashCode() {
		return size;
	}
}
