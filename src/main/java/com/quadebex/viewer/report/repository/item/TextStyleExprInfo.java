package com.quadebex.viewer.report.repository.item;

import java.util.Vector;

/** The conditional text-style expressions of an item. */
public class TextStyleExprInfo {

	private final Vector expressions = new Vector();

	public void add(String expression) {
		expressions.add(expression);
	}

	public String get(int index) {
		return (String) expressions.get(index);
	}

	/** The number of expressions. */
	public int size() {
		return expressions.size();
	}
}
