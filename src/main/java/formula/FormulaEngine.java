package formula;

import java.util.Hashtable;

import com.quadebex.viewer.report.repository.item.ReportItem;

import app.report.layout.ItemContainer;
import expression.ExpressionParser;
import expression.ValueFormatter;
import render.RenderContext;

/** Evaluates the formulas and expressions of report items and the conditions of rules. */
public class FormulaEngine {

	/** Evaluates the item's expressions and sets its value; an item without any is left as it is. */
	public static void evaluate(RenderContext context, ItemContainer container, ReportItem item) {
		Hashtable expressions = item.getExpressions();
		if (expressions == null || expressions.isEmpty()) {
			return;
		}
		throw new UnsupportedOperationException("formula evaluation is not available yet");
	}

	/** Like evaluate, inside a band of the given type. */
	public static void evaluateInBand(RenderContext context, ItemContainer container, ReportItem item,
			String bandType) {
		Hashtable expressions = item.getExpressions();
		if (expressions == null || expressions.isEmpty()) {
			return;
		}
		throw new UnsupportedOperationException("formula evaluation is not available yet");
	}

	/** "true" or "false". */
	public static String evaluateCondition(RenderContext context, ItemContainer container, String expr) {
		return ValueFormatter.evaluate(context, container, ExpressionParser.parse(expr)).toLowerCase();
	}
}
