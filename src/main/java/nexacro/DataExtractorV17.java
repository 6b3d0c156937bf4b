package nexacro;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.ReplaceUtil;

/**
 * Answers a data request of a Nexacro client from the data sets it sends along, as SSV text: records end with
 * RS (0x1E), fields with US (0x1F); "Dataset:name" opens a data set, its "_RowType_" record names the columns
 * ("name:TYPE(size)"), each later record is a row led by its row type (rows typed D are left out), 0x03 is a null
 * value. Each requested data set is written as a block of the data stream: 80, the id, one 1-record per row
 * (cells each followed by "^t"), 0.
 */
public class DataExtractorV17 {

	private static final String COLUMN_SEPARATOR = "^t";

	private String errorMessage = "";

	public void getDatum(OutputStream os, String dsInfos, String[] sqlIds, String[] sqlColumns) throws IOException {
		Map<String, List<String[]>> sets = parse(dsInfos);
		for (int i = 0; i < sqlIds.length; i++) {
			List<String[]> rows = sets.get(sqlIds[i]);
			if (rows == null) {
				errorMessage = "ER0305#Dataset [" + sqlIds[i] + "] not found";
				return;
			}
			List<String> names = new ArrayList<String>();
			for (String column : rows.get(0)) {
				names.add(column.split(":")[0]);
			}
			String wanted = sqlColumns[i] == null ? "" : sqlColumns[i].trim();
			List<String> columns = wanted.isEmpty() ? names.subList(1, names.size()) : Arrays.asList(wanted.split("\\s*,\\s*"));
			write(os, 80, sqlIds[i]);
			for (String[] row : rows.subList(1, rows.size())) {
				StringBuilder text = new StringBuilder();
				for (String column : columns) {
					int at = names.indexOf(column);
					String value = at < 0 || at >= row.length || row[at].equals("\u0003") ? "" : row[at];
					text.append(ReplaceUtil.replace(value, "#", "\b\b")).append(COLUMN_SEPARATOR);
				}
				write(os, 1, text.toString());
			}
			os.write(0);
		}
	}

	/**
	 * The data sets of SSV text by name: each a list whose first record is the _RowType_ record naming the columns,
	 * then the rows that are not deleted.
	 */
	public static Map<String, List<String[]>> parse(String ssv) {
		Map<String, List<String[]>> sets = new HashMap<String, List<String[]>>();
		List<String[]> current = null;
		for (String record : ssv.split("\u001e")) {
			String[] fields = record.split("\u001f", -1);
			if (record.startsWith("Dataset:")) {
				current = new ArrayList<String[]>();
				sets.put(record.substring(8).trim(), current);
			} else if (record.isEmpty()) {
				current = null;
			} else if (current != null && (current.isEmpty() ? fields[0].equals("_RowType_") : !fields[0].equals("D"))) {
				current.add(fields);
			}
		}
		return sets;
	}

	private static void write(OutputStream os, int marker, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		os.write(marker);
		os.write(ByteUtil.toBytes(data.length));
		os.write(data);
	}

	/** "" when every data set was found. */
	public String getErrorMessage() {
		return errorMessage;
	}
}
