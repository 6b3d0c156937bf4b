package html;

import app.report.layout.MetaColumnLookup;

import form.ReportForm;

import parser.FormParser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Rebuilds a form from a runtime report definition sent by a client (HTML; NexacroRuntimeReport is the same step for
 * Nexacro clients). The definition is form XML as a .jrf holds it: its page setup, arguments, data sets, scripts and
 * bands replace those of the form loaded for the request, and the request's local data is bound to its data sets.
 */
public class HtmlRuntimeReport {

	private String source;

	public void setSource(String source) {
		this.source = source;
	}

	public void build(ReportForm form, String option) throws IOException {
		ReportForm runtime = new FormParser(form.viewer).parse(source);
		if (runtime == null) {
			throw new IOException("The runtime report is not a form");
		}
		form.setLayout(runtime.getLayout());
		form.setPageSetting(runtime.getPageSetting());
		form.setArgInfo(runtime.getArgInfo());
		replace(form.getScripts(), runtime.getScripts());
		replace(form.getVariables(), runtime.getVariables());
		replace(form.getDataSets(), runtime.getDataSets());
		for (Enumeration e = runtime.getDataSets().keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			replace(form.getFields(name), runtime.getFields(name));
		}
		if (form.viewer != null && form.viewer.isLocalData) {
			form.viewer.setDbInfoMap(form, form.getDataSets(), new MetaColumnLookup().lookup(form.viewer, form.viewer.dataSource));
		}
	}

	private static void replace(Hashtable target, Hashtable source) {
		target.clear();
		target.putAll(source);
	}
}
