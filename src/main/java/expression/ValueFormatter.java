package expression;

import app.report.layout.ItemContainer;
import render.RenderContext;
import render.ValueRef;

/** Evaluates a parsed expression against a container's values and gives the result as text. */
public class ValueFormatter {

	/** An empty expression and the constants "true" and "false" give themselves. */
	public static String evaluate(RenderContext context, ItemContainer container, ValueRef value) {
		String text = value.getText();
		if (text.length() == 0 || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) {
			return text;
		}
		throw new UnsupportedOperationException("expression evaluation is not available yet");
	}
}
