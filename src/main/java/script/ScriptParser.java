package script;

import java.io.StringReader;
import java.util.Vector;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.ParseException;
import bsh.Parser;

import form.ArgInfo;
import form.ReportForm;

/**
 * Parses and runs a form script (such as "sqlPre" or "sqlPost") as BeanShell against its form.
 * The script sees the form as {@code form}, its viewer as {@code viewer}, and each argument the
 * form declares, when its name is an identifier, as a variable holding the argument's value; the
 * values those variables hold after the run go back into the form's arguments. run() and
 * execute() are the same step under the names UbiViewer and ExportDriver use.
 */
public class ScriptParser {

	private final ReportForm form;
	private final String source;

	public ScriptParser(ReportForm form, String source) {
		this.form = form;
		// The callers end the source with "/**/", an empty comment that BeanShell's grammar reads
		// as the start of a doc comment: it is left out.
		this.source = source.endsWith("/**/") ? source.substring(0, source.length() - 4) : source;
	}

	/** Parses the whole script; a syntax error throws a ParseException that tells its line. */
	public void CompilationUnit() throws ParseException {
		Parser parser = new Parser(new StringReader(source));
		while (!parser.Line()) {
		}
	}

	/** Runs the script against the form. */
	public void execute() throws EvalError {
		Interpreter bsh = new Interpreter();
		ArgInfo args = form.getArgInfo();
		Vector names = args == null ? new Vector() : args.getNames();
		Vector values = args == null ? new Vector() : args.getValues();
		while (values.size() < names.size()) {
			values.addElement("");
		}
		for (int i = 0; i < names.size(); i++) {
			if (isArgVariable(names.elementAt(i))) {
				bsh.set((String) names.elementAt(i), values.elementAt(i));
			}
		}
		bsh.set("form", form);
		bsh.set("viewer", form.viewer);
		bsh.eval(source);
		for (int i = 0; i < names.size(); i++) {
			if (isArgVariable(names.elementAt(i))) {
				Object value = bsh.get((String) names.elementAt(i));
				values.setElementAt(value == null ? "" : value.toString(), i);
			}
		}
	}

	public void run() throws EvalError {
		execute();
	}

	private static boolean isArgVariable(Object name) {
		String s = String.valueOf(name);
		if (s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0)) || s.equals("form") || s.equals("viewer")) {
			return false;
		}
		for (int i = 1; i < s.length(); i++) {
			if (!Character.isJavaIdentifierPart(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
