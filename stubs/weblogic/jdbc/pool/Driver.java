package weblogic.jdbc.pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the application server's connection-pool driver (URLs jdbc:weblogic:pool:NAME). The server's
 * pools can't be had here: the pool NAME is handed on to the JDBC URL of the system property
 * {@code ubi.pool.NAME}.
 */
public class Driver implements java.sql.Driver {

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final String prefix;

	public Driver() {
		this("jdbc:weblogic:pool:");
	}

	protected Driver(String prefix) {
		this.prefix = prefix;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String name = url.substring(prefix.length());
		String target = System.getProperty("ubi.pool." + name);
		if (target == null) {
			throw new SQLException("No database is set for pool " + name + " (ubi.pool." + name + ")");
		}
		return DriverManager.getConnection(target);
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(prefix);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
