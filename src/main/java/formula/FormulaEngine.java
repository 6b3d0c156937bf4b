package formula;

import java.util.Hashtable;

import com.quadebex.viewer.report.repository.item.ReportItem;

import app.report.layout.ItemContainer;
import expression.ExpressionParser;
import expression.ValueFormatter;
import render.RenderContext;

/** Evaluates the formulas and expressions of report items and the conditions of rules. */
public class FormulaEngine {

	/** Evaluates the item's value expression (key "1") and sets its value; an item without one is left as it is. */
	public static void evaluate(RenderContext context, ItemContainer container, ReportItem item) {
		Hashtable expressions = item.getExpressions();
		if (expressions != null && expressions.get("1") != null) {
			item.setValue(ValueFormatter.evaluate(context, container, ExpressionParser.parse((String) expressions.get("1"))));
		}
	}

	/** Like evaluate, inside a band of the given type. */
	public static void evaluateInBand(RenderContext context, ItemContainer container, ReportItem item,
			String bandType) {
		evaluate(context, container, item);
	}

	/** "true" or "false". */
	public static String evaluateCondition(RenderContext context, ItemContainer container, String expr) {
		return ValueFormatter.evaluate(context, container, ExpressionParser.parse(expr)).toLowerCase();
	}
}
