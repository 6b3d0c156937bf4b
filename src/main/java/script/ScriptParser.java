package script;

import form.ReportForm;

/**
 * Parses and runs a form script (such as "sqlPre" or "sqlPost") against its form. run() and
 * execute() are the same step under the names UbiViewer and ExportDriver use.
 */
public class ScriptParser {

	private final ReportForm form;
	private final String source;

	public ScriptParser(ReportForm form, String source) {
		this.form = form;
		this.source = source;
	}

	/** Parses the script source. */
	public void CompilationUnit() {
		throw new UnsupportedOperationException("Script parsing is not available yet");
	}

	/** Runs the parsed script against the form. */
	public void execute() {
		throw new UnsupportedOperationException("Script execution is not available yet");
	}

	public void run() {
		execute();
	}
}
