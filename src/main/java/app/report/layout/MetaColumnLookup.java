package app.report.layout;

import com.quadebex.common.util.ReplaceUtil;
import com.quadebex.common.util.Tokenizer;
import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;

import model.FieldInfo;
import model.LicenseState;

import render.RenderContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Data lookup of a form: column metadata for METACOLUMN items, the data-source to data maps of
 * local data, and the loading of the rows that a form's data sets bind to.
 * Local data is a string {@code name#rows#name#rows…}: each name is a data set (or field) of the form and its rows
 * are cells separated by the viewer's coldim and rows by its rowdim, in the order of the data set's fields;
 * a '#' inside the data is written {@code \u001A35\u001A}.
 * bindParams and resolve are the same step under the names UbiViewer and ExportDriver use.
 */
public class MetaColumnLookup {
	private static final String ESCAPED_POUND = "\u001A35\u001A";

	/** The metadata value of a column of a data set: its name, which is its label. */
	public Object lookup(RenderContext context, String sqlid, String columnName) {
		return columnName == null ? "" : columnName;
	}

	/** Reads a local data file (UTF-8, in the local data string form) into name to data. */
	public Hashtable lookup(UbiViewer viewer, String path, boolean isLData) {
		try {
			return lookup(viewer, new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return new Hashtable();
		}
	}

	/** Builds name to data from the local data string. */
	public Hashtable lookup(UbiViewer viewer, String dataSource) {
		Hashtable map = new Hashtable();
		Tokenizer tokens = new Tokenizer(dataSource, "#");
		while (tokens.hasMoreTokens()) {
			String name = tokens.nextToken().trim();
			if (tokens.hasMoreTokens()) {
				map.put(name, ReplaceUtil.replace(tokens.nextToken(), ESCAPED_POUND, "#"));
			}
		}
		return map;
	}

	/**
	 * Loads the rows of every data set of the form. The names are the fields and variables the layout binds;
	 * a data set's rows come from the data its fields were given.
	 */
	public void resolve(ReportForm form, Vector names) {
		String rowDim = form.viewer == null ? "^n" : UbiViewer.convertDelimiter(form.viewer.rowdim);
		String colDim = form.viewer == null ? "^t" : UbiViewer.convertDelimiter(form.viewer.coldim);
		for (Enumeration e = form.getDataSets().keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			LicenseState dataSet = (LicenseState) form.getDataSets().get(name);
			String data = null;
			for (Enumeration f = form.getFields(name).elements(); f.hasMoreElements() && data == null;) {
				data = ((FieldInfo) f.nextElement()).getDbInfo();
			}
			if (data == null) {
				if (form.viewer != null && !form.viewer.isLocalData) {
					throw new UnsupportedOperationException("Remote data of data set " + name + " is not available yet");
				}
				data = "";
			}
			dataSet.setRows(parseRows(data, rowDim, colDim, dataSet.getColumns().length));
		}
	}

	public void bindParams(ReportForm form, Vector names) {
		resolve(form, names);
	}

	/** Splits data into rows of cells; an empty last row is dropped, short rows are padded with "". */
	static Vector parseRows(String data, String rowDim, String colDim, int width) {
		Vector rows = new Vector();
		Tokenizer lines = new Tokenizer(data, rowDim);
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			if (line.length() == 0 && !lines.hasMoreTokens()) {
				break;
			}
			Tokenizer cells = new Tokenizer(line, colDim);
			String[] row = new String[Math.max(width, cells.countTokens())];
			for (int i = 0; i < row.length; i++) {
				row[i] = cells.hasMoreTokens() ? cells.nextToken() : "";
			}
			rows.add(row);
		}
		return rows;
	}
}
