package html;

import form.ReportForm;

/**
 * Rebuilds a form's layout and data sets from a runtime report definition sent by a client
 * (HTML; NexacroRuntimeReport is the same step for Nexacro clients).
 */
public class HtmlRuntimeReport {

	private String source;

	public void setSource(String source) {
		this.source = source;
	}

	public void build(ReportForm form, String option) {
		throw new UnsupportedOperationException("Runtime reports are not available yet");
	}
}
