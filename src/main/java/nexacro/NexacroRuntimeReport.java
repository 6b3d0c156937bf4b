package nexacro;

import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;

import html.HtmlRuntimeReport;

import model.FieldInfo;
import model.DataSetInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

/**
 * The runtime report of a Nexacro client: the form is rebuilt as in HtmlRuntimeReport, and the data sets the client
 * sends in DATASETINFOS (Nexacro's SSV text, as the web side's Nexacro extractor reads it) give the rows of the form's
 * data sets of the same names, cells taken by column name.
 */
public class NexacroRuntimeReport extends HtmlRuntimeReport {

	@Override
	public void build(ReportForm form, String option) throws IOException {
		super.build(form, option);
		UbiViewer viewer = form.viewer;
		if (viewer == null || viewer.datasetInfos == null || viewer.datasetInfos.isEmpty()) {
			return;
		}
		String rowDim = UbiViewer.convertDelimiter(viewer.rowdim);
		String colDim = UbiViewer.convertDelimiter(viewer.coldim);
		Map<String, List<String[]>> sets = DataExtractorV17.parse(viewer.datasetInfos);
		for (Enumeration e = form.getDataSets().keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			List<String[]> rows = sets.get(name);
			if (rows == null || rows.isEmpty()) {
				continue;
			}
			List<String> names = Arrays.asList(rows.get(0));
			names.replaceAll(column -> column.split(":")[0]);
			StringBuilder data = new StringBuilder();
			for (String[] row : rows.subList(1, rows.size())) {
				for (String column : ((DataSetInfo) form.getDataSets().get(name)).getColumns()) {
					int at = names.indexOf(column);
					data.append(at < 0 || at >= row.length || row[at].equals("\u0003") ? "" : row[at]).append(colDim);
				}
				data.append(rowDim);
			}
			for (Enumeration f = form.getFields(name).elements(); f.hasMoreElements();) {
				((FieldInfo) f.nextElement()).setDbInfo(data.toString());
			}
		}
	}
}
