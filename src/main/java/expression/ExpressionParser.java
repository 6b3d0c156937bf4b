package expression;

import render.ValueRef;

/** Turns the text of an expression into the reference the value formatter evaluates. */
public class ExpressionParser {

	public static ValueRef parse(String text) {
		return new ValueRef(text == null ? "" : text.trim());
	}
}
