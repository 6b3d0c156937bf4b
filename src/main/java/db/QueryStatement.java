package db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.quadebex.common.util.StrUtil;

/**
 * A form's SQL prepared as it is given, its values bound as parameters. A call written
 * {@code {? = call ...}} keeps position 1 for its result, which {@link QueryResult} reads as the rows.
 */
public class QueryStatement {

	final PreparedStatement statement;
	final ResultRow resultRow;
	private final String dbCharset;
	private final String sendCharset;

	public QueryStatement(Connection conn, String sql, String dbCharset, String sendCharset) throws SQLException {
		this.dbCharset = dbCharset;
		this.sendCharset = sendCharset;
		String text = StrUtil.convertCharset(sql, sendCharset, dbCharset);
		if (text.trim().startsWith("{")) {
			statement = conn.prepareCall(text);
			resultRow = text.trim().matches("(?s)\\{\\s*\\?\\s*=.*") ? new ResultRow(1) : null;
		} else {
			statement = conn.prepareStatement(text);
			resultRow = null;
		}
	}

	/** The positions taken before the values, null for plain SQL. */
	public ResultRow getResultRow() {
		return resultRow;
	}

	public void setParameter(int index, Object value) throws SQLException {
		if (value instanceof String) {
			value = StrUtil.convertCharset((String) value, sendCharset, dbCharset);
		}
		statement.setObject(index, value);
	}

	/** Runs a statement that gives no rows. */
	public void execute() throws SQLException {
		statement.execute();
	}

	public void close() throws SQLException {
		statement.close();
	}
}
