/*
 * Runs BeanShell scripts through ScriptParser against a ReportForm built by form() and checks how
 * they are bound. run() parses with CompilationUnit() and then calls run(), and the two must come
 * in that order. The form's argument names become script variables whose new values are written
 * back into the form's argument list in the same order. The form and its viewer are bound under
 * the names form and viewer.
 */
package script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.quadebex.viewer.report.preview.UbiViewer;

import bsh.EvalError;
import bsh.ParseException;
import form.ReportForm;

/** The script binding rules: the form and viewer by name, arguments as variables written back, errors thrown with their text. */
class ScriptParserTest {

	/**
	 * Arguments are taken as name/value pairs, so an odd number of strings would read past the
	 * end.
	 */
	static ReportForm form(String... namesAndValues) {
		ReportForm form = new ReportForm(new UbiViewer());
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.getArgInfo().getNames().addElement(namesAndValues[i]);
			form.getArgInfo().getValues().addElement(namesAndValues[i + 1]);
		}
		return form;
	}

	static void run(ReportForm form, String script) throws Exception {
		ScriptParser parser = new ScriptParser(form, script + "\n/**/");
		parser.CompilationUnit();
		parser.run();
	}

	@Test
	void argumentsAreVariablesWrittenBackAndTheFormIsBound() throws Exception {
		// "a.b" is not a usable variable name, yet its value comes back unchanged.
		ReportForm form = form("id", "3", "title", "t", "a.b", "x");
		// id starts as "3", is doubled to 6 and is written back as the string "6"; form.layout is
		// set only if viewer and form.viewer are the same object.
		run(form, "id = Integer.parseInt(id) * 2; if (viewer == form.viewer) form.layout = 5;");
		assertEquals(Arrays.asList("6", "t", "x"), form.getArgInfo().getValues());
		assertEquals(5, form.layout);
	}

	@Test
	void syntaxAndRunErrorsAreThrownWithTheirText() {
		// Syntax errors come from CompilationUnit() as ParseException and name the line.
		ParseException syntax = assertThrows(ParseException.class, () -> new ScriptParser(form(), "id = ;\n/**/").CompilationUnit());
		assertTrue(syntax.getMessage().contains("line 1"), syntax.getMessage());
		// Runtime errors come from run() as EvalError and name the undefined identifier.
		EvalError failed = assertThrows(EvalError.class, () -> run(form("id", "1"), "id = nothing.call();"));
		assertTrue(failed.getMessage().contains("nothing"), failed.getMessage());
	}
}
