package app.util;

/** Numeric helpers of the chart drawing code. */
public class MathUtil {

	/** Rounds to the nearest int, halves up. */
	public static int round(double value) {
		return (int) Math.round(value);
	}
}
