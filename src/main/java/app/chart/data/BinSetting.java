package app.chart.data;

/** The bins of a histogram: their number, or 0 to choose it from the number of values (Sturges). */
public class BinSetting {

	private final int count;

	public BinSetting(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	/** The number of bins for n values: the set count, else ceil(log2 n) + 1. */
	public int binsFor(int n) {
		if (count > 0)
			return count;
		return n <= 1 ? 1 : (int) Math.ceil(Math.log(n) / Math.log(2)) + 1;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BinSetting && ((BinSetting) o).count == count;
	}

	@Override
	public int hashCode() {
		return count;
	}
}
