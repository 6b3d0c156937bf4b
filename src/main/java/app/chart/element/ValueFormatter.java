package app.chart.element;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Formats the texts of a chart legend. */
public class ValueFormatter {

	/**
	 * The value in a number pattern (java.text.DecimalFormat, e.g. "#,##0.0") with the locale's symbols.
	 * An empty pattern, or a value that is not a number, gives the value unchanged. The type names the
	 * kind of result; "STRING" is text.
	 */
	public static String lookup(Locale locale, String value, String pattern, String type) {
		if (pattern == null || pattern.length() == 0 || value == null)
			return value;
		try {
			double d = Double.parseDouble(value.trim());
			return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault()
					: locale)).format(d);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	/** The text put into a template where "{0}" stands for it, e.g. "{0} units". An empty template gives the text. */
	public static String format(String text, String format) {
		if (format == null || format.length() == 0)
			return text;
		return format.indexOf("{0}") < 0 ? format + text : format.replace("{0}", text);
	}
}
