package app.chart.data;

/** How rows that fall on the same label and category are combined, and whether labels are sorted. */
public class DataOption implements Cloneable {

	public static final int SUM = 0;
	public static final int AVERAGE = 1;
	public static final int MAX = 2;
	public static final int MIN = 3;
	public static final int COUNT = 4;
	/** The last row's value stands: no combining (the raw build). */
	public static final int LAST = 5;

	private final int aggregate;
	private final boolean sorted;

	public DataOption(int aggregate, boolean sorted) {
		this.aggregate = aggregate;
		this.sorted = sorted;
	}

	public int getAggregate() {
		return aggregate;
	}

	/** Labels are sorted (numerically when they all are numbers) instead of kept in row order. */
	public boolean isSorted() {
		return sorted;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataOption && ((DataOption) o).aggregate == aggregate && ((DataOption) o).sorted == sorted;
	}

	@Override
	public int hashCode() {
		return aggregate * 2 + (sorted ? 1 : 0);
	}
}
