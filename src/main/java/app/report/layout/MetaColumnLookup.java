package app.report.layout;

import com.quadebex.common.util.ReplaceUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.Tokenizer;
import com.quadebex.viewer.report.preview.UbiViewer;

import form.ReportForm;

import model.FieldInfo;
import model.DataSetInfo;

import render.RenderContext;

import crypto.ParamNameCodec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * Data lookup of a form: column metadata for METACOLUMN items, the data-source to data maps of
 * local data, and the loading of the rows that a form's data sets bind to, from local data or from the web
 * side's data servlet.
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
		Hashtable remote = new Hashtable();
		for (Enumeration e = form.getDataSets().keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			DataSetInfo dataSet = (DataSetInfo) form.getDataSets().get(name);
			String data = null;
			for (Enumeration f = form.getFields(name).elements(); f.hasMoreElements() && data == null;) {
				data = ((FieldInfo) f.nextElement()).getDbInfo();
			}
			if (data == null && form.viewer != null && !form.viewer.isLocalData) {
				remote.put(name, dataSet);
				continue;
			}
			dataSet.setRows(parseRows(data == null ? "" : data, rowDim, colDim, dataSet.getColumns().length));
		}
		if (!remote.isEmpty()) {
			fetch(form, remote);
		}
	}

	/**
	 * Fetches the rows of the data sets from the web side's data servlet at the viewer's servlet root: one POST
	 * whose parameter names and values are encoded with ParamNameCodec, answered by a zlib stream of blocks
	 * (80, sqlId; per row 1, the row text, 2 and the bytes of each binary cell; 0). A reply that is not such a
	 * stream is the servlet's error, which becomes the viewer's last error.
	 */
	private void fetch(ReportForm form, Hashtable dataSets) {
		ParamNameCodec codec = new ParamNameCodec();
		String colDim = "\u001F";
		StringBuilder body = new StringBuilder();
		for (Enumeration e = dataSets.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			DataSetInfo dataSet = (DataSetInfo) dataSets.get(name);
			StringBuilder query = new StringBuilder(dataSet.getQuery().replace("#", "\b\b"));
			for (int i = 0; i < dataSet.getParams().size(); i++) {
				String[] param = (String[]) dataSet.getParams().get(i);
				query.append('#').append(param[1]).append('#').append(argument(form, param[0]).replace("#", "\b\b"));
			}
			String source = StrUtil.nullToEmpty(dataSet.getDbInfo());
			String[][] params = { { "dbid", source }, { "dataSource", source }, { "dburl", "" }, { "dbCharset", "" },
					{ "sqlid", name }, { "qry", query.toString() }, { "type", "sql" } };
			for (String[] param : params) {
				append(body, codec, param[0], param[1]);
			}
		}
		append(body, codec, "coldim", colDim);
		byte[] reply;
		try {
			URLConnection connection = form.viewer.openConnection(form.viewer.servletRootURL);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.US_ASCII));
			}
			try (InputStream in = connection.getInputStream()) {
				reply = in.readAllBytes();
			}
		} catch (Exception e) {
			form.viewer.setLastError("ER0831#Data request failed [" + form.viewer.servletRootURL + "] " + e.getMessage());
			throw new IllegalStateException(form.viewer.getLastError(), e);
		}
		try (DataInputStream in = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(reply)))) {
			DataSetInfo dataSet = null;
			int tag;
			while ((tag = in.read()) != -1) {
				if (tag == 80) {
					dataSet = (DataSetInfo) dataSets.get(new String(block(in), StandardCharsets.UTF_8));
					dataSet.setRows(new Vector());
				} else if (tag == 1) {
					String row = new String(block(in), StandardCharsets.UTF_8);
					row = row.endsWith(colDim) ? row.substring(0, row.length() - colDim.length()) : row;
					Vector rows = parseRows(ReplaceUtil.replace(row, "\b\b", "#"), "\u0000", colDim, dataSet.getColumns().length);
					dataSet.getRows().addAll(rows);
				} else if (tag == 2) {
					block(in);
				}
			}
		} catch (Exception e) {
			String text = new String(reply, StandardCharsets.UTF_8).trim();
			form.viewer.setLastError(text.startsWith("ER") ? text : "ER0832#Invalid data reply");
			throw new IllegalStateException(form.viewer.getLastError(), e);
		}
	}

	private static byte[] block(DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	private static void append(StringBuilder body, ParamNameCodec codec, String name, String value) {
		try {
			body.append(URLEncoder.encode(codec.encode(name.getBytes()), "UTF-8")).append('=')
					.append(URLEncoder.encode(codec.encode(value.getBytes(StandardCharsets.UTF_8)), "UTF-8")).append('&');
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String argument(ReportForm form, String name) {
		int i = form.getArgInfo().getNames().indexOf(name);
		return i >= 0 && i < form.getArgInfo().getValues().size() ? String.valueOf(form.getArgInfo().getValues().get(i)) : "";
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
