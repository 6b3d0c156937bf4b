/*
 * Runs a QueryStatement and wraps the rows it gives, for callers to step through with next() and
 * read per column. A statement that holds a result row (the {? = call ...} form) has its first
 * parameter registered as a REF_CURSOR, is executed, and its rows come from that cursor; any other
 * statement is run with executeQuery. Only getString converts text from the DB charset to the send
 * charset, while the binary, Blob and Clob readers return the data as the driver gives it.
 */
package db;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import com.quadebex.common.util.StrUtil;

/** The rows of a query; text comes back converted from the DB charset to the send charset. */
public class QueryResult {

	private final ResultSet rs;
	private final String dbCharset;
	private final String sendCharset;

	/** Runs the query; a {? = call ...} gives the rows of its result cursor. */
	public QueryResult(QueryStatement query, String dbCharset, String sendCharset) throws SQLException {
		this.dbCharset = dbCharset;
		this.sendCharset = sendCharset;
		if (query.resultRow != null) {
			CallableStatement call = (CallableStatement) query.statement;
			call.registerOutParameter(1, Types.REF_CURSOR);
			call.execute();
			rs = call.getObject(1, ResultSet.class);
		} else {
			rs = query.statement.executeQuery();
		}
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		return rs.getMetaData();
	}

	public boolean next() throws SQLException {
		return rs.next();
	}

	public InputStream getBinaryStream(int column) throws SQLException {
		return rs.getBinaryStream(column);
	}

	public Blob getBlob(int column) throws SQLException {
		return rs.getBlob(column);
	}

	public Clob getClob(int column) throws SQLException {
		return rs.getClob(column);
	}

	public String getString(int column) throws SQLException {
		return StrUtil.convertCharset(rs.getString(column), dbCharset, sendCharset);
	}

	/**
	 * Closes only the result set; the QueryStatement that produced it is still open and is closed
	 * through its own close().
	 */
	public void close() throws SQLException {
		rs.close();
	}
}
