package expression;

import app.chart.element.PropertyEvaluator;

import app.report.layout.ItemContainer;
import render.RenderContext;
import render.ValueRef;

/** Evaluates a parsed expression against a container's values and gives the result as text. */
public class ValueFormatter {

	/**
	 * The value of the expression: numbers, quoted texts, true/false, the names of the container's values (columns of
	 * the current row, arguments, PAGE, TOTALPAGE) and arithmetic and comparisons of them; "" for an empty one.
	 */
	public static String evaluate(RenderContext context, ItemContainer container, ValueRef value) {
		String text = value.getText();
		if (text.length() == 0) {
			return text;
		}
		return PropertyEvaluator.value(text, name -> container.getValue(context, name));
	}
}
