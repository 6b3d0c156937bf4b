package com.quadebex.common.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the web data-service (UDS) JDBC driver, which reads its rows from a remote data service over
 * HTTP. That service can't be had here: the driver accepts jdbc:ubi:uds: URLs and answers them from the JDBC
 * database named by the system property {@code ubi.uds.url} (user {@code ubi.uds.user}, password
 * {@code ubi.uds.password}), through a {@link UBIConnection}.
 */
public class UBIDriver implements Driver {

	static {
		try {
			DriverManager.registerDriver(new UBIDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String target = System.getProperty("ubi.uds.url");
		if (target == null) {
			throw new SQLException("No data service database is set (ubi.uds.url)");
		}
		return new UBIConnection(DriverManager.getConnection(target, System.getProperty("ubi.uds.user", ""),
				System.getProperty("ubi.uds.password", "")));
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith("jdbc:ubi:uds:");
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
