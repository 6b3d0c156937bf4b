package app.chart.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Turns data rows (String[] each) into a chart's labels, categories, series names and the cube of
 * value texts cube[series][category][label]. A cell no row falls on stays null.
 * <p>
 * Row ranges: rows rangeStart (0 = the first) up to, not including, rangeEnd (0 or less = to the
 * end) are taken.
 */
public class ChartDataBuilder {

	private static final DataOption RAW = new DataOption(DataOption.LAST, false);

	private String[] labels;
	private String[] categories;
	private String[] seriesNames;
	private String[][][] dataCube;
	private String[][][] extraDataCube;

	/** Rows (label, category, value, series): labels and categories in the order met, cells combined by the option. */
	public void build(Vector rows, int rangeStart, int rangeEnd, DataOption option) {
		group(range(rows, rangeStart, rangeEnd), option, false, 2);
	}

	/** Like build with no combining: the last row on a cell stands, labels stay in row order. */
	public void buildRaw(Vector rows, int rangeStart, int rangeEnd) {
		build(rows, rangeStart, rangeEnd, RAW);
	}

	/** Rows (x, series id, y, ...): labels and categories sorted as numbers, the last row on a cell stands. */
	public void buildPoints(Vector rows) {
		group(rows, RAW, true, 2);
	}

	/** Rows (x, series id, y, "", size): as buildPoints, with the sizes in the extra cube. */
	public void buildBubble(Vector rows) {
		group(rows, RAW, true, 4);
		String[][][] sizes = dataCube;
		group(rows, RAW, true, 2);
		extraDataCube = sizes;
	}

	/**
	 * A matrix taken as it is: the first row names the categories in its columns 1..n, each next row is
	 * a label and its n values. Empty value texts count as no value.
	 */
	public void buildDirect(Vector rows, int rangeStart, int rangeEnd, DataOption option) {
		if (rows.isEmpty()) {
			set(new String[0], new String[0], new String[0][0][0]);
			seriesNames = new String[0];
			return;
		}
		String[] head = (String[]) rows.elementAt(0);
		Vector body = new Vector(rows.subList(1, rows.size()));
		String[] names = new String[head.length];
		System.arraycopy(head, 0, names, 0, head.length);
		buildWithFieldNames(body, names, rangeStart, rangeEnd, option);
	}

	/**
	 * Rows (label, value 1, ..., value n) with one name per column: the names of columns 1..n become the
	 * categories (stock: open, close, high, low; range: mid, high, low). Rows on the same label are
	 * combined by the option.
	 */
	public void buildWithFieldNames(Vector rows, String[] fieldNames, int rangeStart, int rangeEnd, DataOption option) {
		Vector flat = new Vector();
		for (Object o : range(rows, rangeStart, rangeEnd)) {
			String[] row = (String[]) o;
			for (int c = 1; c < fieldNames.length && c < row.length; c++)
				if (row[c] != null && row[c].trim().length() > 0)
					flat.add(new String[] { row[0], fieldNames[c], row[c], "" });
		}
		group(flat, option, false, 2);
		String[] cats = new String[fieldNames.length - 1];
		System.arraycopy(fieldNames, 1, cats, 0, cats.length);
		String[][][] cube = new String[1][cats.length][labels.length];
		for (int c = 0; c < categories.length; c++) {
			int to = indexOf(cats, categories[c]);
			for (int l = 0; l < labels.length; l++)
				cube[0][to][l] = dataCube[0][c][l];
		}
		categories = cats;
		dataCube = cube;
		seriesNames = new String[] { "" };
	}

	/**
	 * Rows (value, group, count) of a distribution: the rows whose group column is the given number are
	 * taken; labels are their distinct values sorted as numbers and cube[0][0][i] the count of value i
	 * (the count column when weighted is 1, else one per row).
	 */
	public void buildDistribution(Vector rows, int group, int weighted) {
		Vector taken = new Vector();
		for (Object o : rows) {
			String[] row = (String[]) o;
			if (row.length > 1 && row[1].trim().equals(String.valueOf(group)))
				taken.add(new String[] { row[0], "", weighted == 1 && row.length > 2 ? row[2] : "1", "" });
		}
		group(taken, new DataOption(DataOption.SUM, true), true, 2);
	}

	private void group(List rows, DataOption option, boolean numeric, int valueColumn) {
		Map<String, Integer> ls = new LinkedHashMap<String, Integer>();
		Map<String, Integer> cs = new LinkedHashMap<String, Integer>();
		Map<String, Integer> ss = new LinkedHashMap<String, Integer>();
		for (Object o : rows) {
			String[] row = (String[]) o;
			put(ls, cell(row, 0));
			put(cs, cell(row, 1));
			put(ss, cell(row, 3));
		}
		String[] l = order(ls, numeric || option.isSorted());
		String[] c = order(cs, numeric);
		String[] s = ss.keySet().toArray(new String[0]);
		List<String>[][][] cells = new List[s.length][c.length][l.length];
		for (Object o : rows) {
			String[] row = (String[]) o;
			int si = indexOf(s, cell(row, 3)), ci = indexOf(c, cell(row, 1)), li = indexOf(l, cell(row, 0));
			if (cells[si][ci][li] == null)
				cells[si][ci][li] = new ArrayList<String>();
			cells[si][ci][li].add(cell(row, valueColumn));
		}
		String[][][] cube = new String[s.length][c.length][l.length];
		for (int i = 0; i < s.length; i++)
			for (int j = 0; j < c.length; j++)
				for (int k = 0; k < l.length; k++)
					if (cells[i][j][k] != null)
						cube[i][j][k] = combine(cells[i][j][k], option.getAggregate());
		seriesNames = s;
		set(l, c, cube);
	}

	/** Combines the value texts of one cell; texts that are not numbers are kept as the last one. */
	static String combine(List<String> values, int aggregate) {
		String last = values.get(values.size() - 1);
		if (aggregate == DataOption.LAST)
			return last;
		if (aggregate == DataOption.COUNT)
			return String.valueOf(values.size());
		double r = aggregate == DataOption.MAX ? -Double.MAX_VALUE : aggregate == DataOption.MIN ? Double.MAX_VALUE : 0;
		for (String v : values) {
			double d;
			try {
				d = Double.parseDouble(v.trim());
			} catch (NumberFormatException e) {
				return last;
			}
			r = aggregate == DataOption.MAX ? Math.max(r, d) : aggregate == DataOption.MIN ? Math.min(r, d) : r + d;
		}
		if (aggregate == DataOption.AVERAGE)
			r /= values.size();
		return r == Math.rint(r) && Math.abs(r) < 1e15 ? String.valueOf((long) r) : String.valueOf(r);
	}

	private static Vector range(Vector rows, int start, int end) {
		int to = end <= 0 ? rows.size() : Math.min(end, rows.size());
		int from = Math.max(0, Math.min(start, to));
		return new Vector(rows.subList(from, to));
	}

	private static String cell(String[] row, int i) {
		return i < row.length && row[i] != null ? row[i] : "";
	}

	private static void put(Map<String, Integer> m, String key) {
		if (!m.containsKey(key))
			m.put(key, m.size());
	}

	/** The keys in the order met, or sorted: as numbers when they all are, else as text. */
	private static String[] order(Map<String, Integer> m, boolean sort) {
		String[] keys = m.keySet().toArray(new String[0]);
		if (!sort)
			return keys;
		boolean numbers = true;
		for (String k : keys)
			try {
				Double.parseDouble(k.trim());
			} catch (NumberFormatException e) {
				numbers = false;
			}
		if (numbers) {
			List<String> list = new ArrayList<String>(List.of(keys));
			Collections.sort(list, Comparator.comparingDouble(k -> Double.parseDouble(k.trim())));
			return list.toArray(new String[0]);
		}
		String[] sorted = keys.clone();
		java.util.Arrays.sort(sorted);
		return sorted;
	}

	private static int indexOf(String[] a, String s) {
		for (int i = 0; i < a.length; i++)
			if (a[i].equals(s))
				return i;
		return -1;
	}

	private void set(String[] l, String[] c, String[][][] cube) {
		labels = l;
		categories = c;
		dataCube = cube;
	}

	public String[] getLabels() {
		return labels;
	}

	public String[] getCategories() {
		return categories;
	}

	public String[] getSeriesNames() {
		return seriesNames;
	}

	public String[][][] getDataCube() {
		return dataCube;
	}

	public String[][][] getExtraDataCube() {
		return extraDataCube;
	}
}
