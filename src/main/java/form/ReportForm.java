package form;

import com.quadebex.viewer.report.preview.UbiViewer;

import model.FieldInfo;
import model.DataSetInfo;
import model.PageSetting;
import model.PageSetup;

import render.RenderContext;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A report form: its layout, page setting, arguments, data sets, sub-reports, fields, variables
 * and scripts, plus the page state that pagination and export keep in it. A form made with only
 * a viewer is the empty placeholder used when the content is a URF document.
 */
public class ReportForm extends RenderContext implements Cloneable {

	/** The viewer that loads this form. */
	public UbiViewer viewer;
	/** The button type handed to print and export. */
	public int layout;
	/** The current output mode (9999 = pagination only). */
	public int exportMode;
	public int totalPages;
	/** Runs of horizontal pages found by pagination. */
	public int[] pageSpans = new int[0];
	public ArrayList sectionStartPages;
	public ArrayList sectionTitles;
	public boolean isLastPage;
	public Hashtable pageItems;
	public boolean continuesHorizontally;

	private ReportLayout reportLayout;
	private PageSetting pageSetting = new PageSetting();
	private ArgInfo argInfo = new ArgInfo();
	private Hashtable dataSets = new Hashtable();
	private Hashtable subReports = new Hashtable();
	private Hashtable fields = new Hashtable();
	private Hashtable variables = new Hashtable();
	private Hashtable subFields = new Hashtable();
	private Hashtable subVariables = new Hashtable();
	private Hashtable scripts = new Hashtable();

	public ReportForm(UbiViewer viewer) {
		this.viewer = viewer;
		// the form of no form file (a loaded URF's) has one empty band MP; FormParser sets a form's own layout
		reportLayout = new ReportLayout();
		reportLayout.addBand(new Band("MP"));
	}

	public ReportLayout getLayout() {
		return reportLayout;
	}

	public void setLayout(ReportLayout reportLayout) {
		this.reportLayout = reportLayout;
	}

	/** The query info of the form, which is its layout. */
	public ReportLayout getQueryInfo() {
		return reportLayout;
	}

	public PageSetting getPageSetting() {
		return pageSetting;
	}

	public PageSetup getPageSetup() {
		return pageSetting;
	}

	public void setPageSetting(PageSetting pageSetting) {
		this.pageSetting = pageSetting;
	}

	/** The declared arguments; null marks an invalid form. */
	public ArgInfo getArgInfo() {
		return argInfo;
	}

	public void setArgInfo(ArgInfo argInfo) {
		this.argInfo = argInfo;
	}

	/** Data set name to DataSetInfo. */
	public Hashtable getDataSets() {
		return dataSets;
	}

	/** Sub-report name to SubReportInfo. */
	public Hashtable getSubReports() {
		return subReports;
	}

	/** Field name to FieldInfo. */
	public Hashtable getFields() {
		return fields;
	}

	/** Field name to FieldInfo of the named sub-report or data set. */
	public Hashtable getFields(String subName) {
		return subTable(subFields, subName);
	}

	/** Variable name to FieldInfo. */
	public Hashtable getVariables() {
		return variables;
	}

	/** Variable name to FieldInfo of the named sub-report or data set. */
	public Hashtable getVariables(String subName) {
		return subTable(subVariables, subName);
	}

	/** Script name ("sqlPre", "sqlPost") to ScriptInfo. */
	public Hashtable getScripts() {
		return scripts;
	}

	private static Hashtable subTable(Hashtable tables, String subName) {
		Hashtable table = (Hashtable) tables.get(subName);
		if (table == null) {
			table = new Hashtable();
			tables.put(subName, table);
		}
		return table;
	}

	/**
	 * A copy that keeps the loaded data: arguments, db info, layout and page state are copied, so
	 * what is applied to the copy does not reach this form.
	 */
	@Override
	public Object clone() {
		ReportForm copy;
		try {
			copy = (ReportForm) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
		copy.pageSpans = pageSpans == null ? null : pageSpans.clone();
		copy.sectionStartPages = sectionStartPages == null ? null : new ArrayList(sectionStartPages);
		copy.sectionTitles = sectionTitles == null ? null : new ArrayList(sectionTitles);
		copy.pageItems = pageItems == null ? null : new Hashtable(pageItems);
		copy.reportLayout = reportLayout == null ? null : (ReportLayout) reportLayout.clone();
		copy.pageSetting = pageSetting == null ? null : (PageSetting) pageSetting.clone();
		copy.argInfo = argInfo == null ? null : (ArgInfo) argInfo.clone();
		copy.dataSets = copyTable(dataSets);
		copy.subReports = copyTable(subReports);
		copy.fields = copyTable(fields);
		copy.variables = copyTable(variables);
		copy.subFields = copyTable(subFields);
		copy.subVariables = copyTable(subVariables);
		copy.scripts = new Hashtable(scripts);
		return copy;
	}

	private static Hashtable copyTable(Hashtable table) {
		Hashtable copy = new Hashtable();
		for (Enumeration e = table.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			Object value = table.get(key);
			if (value instanceof Hashtable) {
				value = copyTable((Hashtable) value);
			} else if (value instanceof DataSetInfo) {
				value = ((DataSetInfo) value).clone();
			} else if (value instanceof FieldInfo) {
				value = ((FieldInfo) value).clone();
			}
			copy.put(key, value);
		}
		return copy;
	}
}
