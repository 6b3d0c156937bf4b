package app.chart.data;

import java.text.DecimalFormat;
import java.util.Vector;

/** Counts the values of histogram rows into bins. */
public class ChartDataParser {

	/**
	 * Fills the caller's arrays with the bins of the rows of a group: rows are (value, group, ...),
	 * and only those whose group column is the given number count. labels[i] becomes "low~high" and
	 * cube[0][0][i] the number of values in bin i; slots past the last bin stay null. Bins are equal
	 * parts of min..max, the last one closed; their number comes from the setting, at most labels.length.
	 */
	public static void parse(Vector rows, int group, BinSetting bins, String[] labels, String[][][] cube) {
		Vector<Double> values = new Vector<Double>();
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			if (row.length > 1 && row[1].trim().equals(String.valueOf(group)))
				values.add(Double.valueOf(row[0].trim()));
		}
		if (values.isEmpty())
			return;
		double[] v = new double[values.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = values.get(i);
		int n = Math.min(bins.binsFor(v.length), labels.length);
		double[][] h = histogram(v, null, n);
		DecimalFormat f = new DecimalFormat("0.##");
		for (int i = 0; i < n; i++) {
			labels[i] = f.format(h[0][i]) + "~" + f.format(h[0][i + 1]);
			cube[0][0][i] = f.format(h[1][i]);
		}
	}

	/**
	 * Bins values (each counted weight[i] times, or once when weights is null) into n equal parts of
	 * min..max; the last part is closed. Returns {n + 1 edges, n counts}.
	 */
	public static double[][] histogram(double[] values, double[] weights, int n) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (double x : values) {
			min = Math.min(min, x);
			max = Math.max(max, x);
		}
		double width = max > min ? (max - min) / n : 1;
		double[] edges = new double[n + 1];
		for (int i = 0; i <= n; i++)
			edges[i] = min + i * width;
		double[] counts = new double[n];
		for (int i = 0; i < values.length; i++) {
			int b = Math.min(n - 1, (int) Math.floor((values[i] - min) / width));
			counts[b] += weights == null ? 1 : weights[i];
		}
		return new double[][] { edges, counts };
	}
}
