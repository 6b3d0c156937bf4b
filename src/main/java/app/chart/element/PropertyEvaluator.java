package app.chart.element;

import form.ReportForm;

import java.util.Vector;
import java.util.function.Function;

/**
 * Evaluates a chart property expression (a distribution or contour parameter of a series) in the
 * context of the report form. An expression is a number, true or false, a quoted text, the name of
 * one of the form's arguments (its current value), or arithmetic of these with + - * / and
 * parentheses, e.g. "ARG_SHAPE * 1.5", optionally compared with = &lt;&gt; &lt; &gt; &lt;= &gt;=.
 * Report items evaluate their expressions with it too, naming the values of their band.
 */
public class PropertyEvaluator {

	/**
	 * The value of the expression as text, or defaultValue when the expression is empty. type is
	 * "boolean" for a true/false property, else "String" (a number without a fraction prints as an
	 * integer). Throws IllegalArgumentException when the expression cannot be evaluated.
	 */
	public static String evaluate(ReportForm form, ChartElement chart, String defaultValue, String expression,
			String type) {
		if (expression == null || expression.trim().length() == 0)
			return defaultValue;
		Object v = new PropertyEvaluator(name -> argument(form, name), expression).expression();
		if (type.equals("boolean"))
			return String.valueOf(v instanceof Boolean ? (Boolean) v : Boolean.valueOf(String.valueOf(v).trim()));
		return text(v);
	}

	/**
	 * The value of the expression as text; a name is the value names gives it, a number when it reads as one.
	 * Empty when arithmetic meets an operand that is not a number.
	 */
	public static String value(String expression, Function<String, String> names) {
		try {
			return text(new PropertyEvaluator(name -> parse(names.apply(name)), expression).expression());
		} catch (NumberFormatException e) {
			return "";
		}
	}

	private static String text(Object v) {
		if (v instanceof Double) {
			double d = (Double) v;
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
		}
		return String.valueOf(v);
	}

	private final Function<String, Object> names;
	private final String text;
	private int pos;

	private PropertyEvaluator(Function<String, Object> names, String text) {
		this.names = names;
		this.text = text;
	}

	private Object expression() {
		Object v = comparison();
		skip();
		if (pos < text.length())
			throw new IllegalArgumentException("unexpected '" + text.substring(pos) + "' in " + text);
		return v;
	}

	private Object comparison() {
		Object v = sum();
		skip();
		for (String op : new String[] { "<>", "<=", ">=", "=", "<", ">" }) {
			if (text.startsWith(op, pos)) {
				pos += op.length();
				Object w = sum();
				int c = v instanceof Double && w instanceof Double ? Double.compare((Double) v, (Double) w)
						: String.valueOf(v).compareTo(String.valueOf(w));
				return op.equals("=") ? c == 0 : op.equals("<>") ? c != 0 : op.equals("<") ? c < 0
						: op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
			}
		}
		return v;
	}

	private Object sum() {
		Object v = product();
		while (true) {
			char op = peek();
			if (op != '+' && op != '-')
				return v;
			pos++;
			Object w = product();
			if (op == '+' && !(v instanceof Double && w instanceof Double))
				v = text(v) + text(w);
			else
				v = number(v) + (op == '+' ? number(w) : -number(w));
		}
	}

	private Object product() {
		Object v = factor();
		while (true) {
			char op = peek();
			if (op != '*' && op != '/')
				return v;
			pos++;
			double w = number(factor());
			v = op == '*' ? number(v) * w : number(v) / w;
		}
	}

	private Object factor() {
		char c = peek();
		if (c == '(') {
			pos++;
			Object v = sum();
			if (peek() != ')')
				throw new IllegalArgumentException("missing ) in " + text);
			pos++;
			return v;
		}
		if (c == '-') {
			pos++;
			return -number(factor());
		}
		if (c == '"' || c == '\'') {
			int end = text.indexOf(c, pos + 1);
			if (end < 0)
				throw new IllegalArgumentException("open quote in " + text);
			String s = text.substring(pos + 1, end);
			pos = end + 1;
			return s;
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || ".eE".indexOf(text.charAt(pos)) >= 0
					|| (pos > start && "+-".indexOf(text.charAt(pos)) >= 0 && "eE".indexOf(text.charAt(pos - 1)) >= 0)))
				pos++;
			return Double.valueOf(text.substring(start, pos));
		}
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
			pos++;
		String name = text.substring(start, pos);
		if (name.length() == 0)
			throw new IllegalArgumentException("unexpected '" + text.substring(start) + "' in " + text);
		if (name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false"))
			return Boolean.valueOf(name);
		return names.apply(name);
	}

	/** The current value of the form's argument: a number when it reads as one. */
	private static Object argument(ReportForm form, String name) {
		Vector names = form.getArgInfo().getNames();
		Vector values = form.getArgInfo().getValues();
		int i = names.indexOf(name);
		if (i < 0 || i >= values.size())
			throw new IllegalArgumentException("no argument " + name + " in the form");
		return parse(String.valueOf(values.elementAt(i)));
	}

	private static Object parse(String text) {
		String value = text.trim();
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private static double number(Object v) {
		if (v instanceof Double)
			return (Double) v;
		return Double.parseDouble(String.valueOf(v).trim());
	}

	private char peek() {
		skip();
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}
}
