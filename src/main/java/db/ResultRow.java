package db;

import java.util.HashSet;
import java.util.Set;

/** The parameter positions of a statement that are taken before the bound values, such as the result of a {? = call ...}. */
public class ResultRow {

	private final Set<Integer> taken = new HashSet<Integer>();

	public ResultRow(int... positions) {
		for (int p : positions) {
			taken.add(p);
		}
	}

	public boolean hasIndex(int index) {
		return taken.contains(index);
	}
}
