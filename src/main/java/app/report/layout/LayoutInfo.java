package app.report.layout;

import java.util.Locale;

/** The report settings a chart item is laid out with: the locale its legend texts are formatted in. */
public class LayoutInfo {

	public Locale locale = Locale.getDefault();
}
