package app.report.layout;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;

import render.RenderContext;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Data lookup of a form: column metadata for METACOLUMN items, the data-source to db-info maps of
 * local data, and the fetching of the data that a form's fields and variables bind to.
 * bindParams and resolve are the same step under the names UbiViewer and ExportDriver use.
 */
public class MetaColumnLookup {

	/** The metadata value (such as the column label) of a column of a data set. */
	public Object lookup(RenderContext context, String sqlid, String columnName) {
		throw new UnsupportedOperationException("Meta column lookup is not available yet");
	}

	/** Reads a local metadata file into data-source label / sub-report name to db info. */
	public Hashtable lookup(UbiViewer viewer, String path, boolean isLData) {
		throw new UnsupportedOperationException("Local metadata file lookup is not available yet");
	}

	/** Builds data-source label / sub-report name to db info from the local data source string. */
	public Hashtable lookup(UbiViewer viewer, String dataSource) {
		throw new UnsupportedOperationException("Local data source lookup is not available yet");
	}

	/** Fetches the data for the named fields and variables and stores it in the form. */
	public void resolve(ReportForm form, Vector names) {
		throw new UnsupportedOperationException("Data binding is not available yet");
	}

	public void bindParams(ReportForm form, Vector names) {
		resolve(form, names);
	}
}
