package datasource;

/**
 * One data source of the web side's config: its type (direct, lookup, nonlookup, auto, wls5.1, jeus4.2),
 * the JNDI or pool name, the JDBC driver, URL, user and password of a direct one, and the DB charset.
 */
public class DataSourceInfo {

	private final String type;
	private final String name;
	private final String driver;
	private final String url;
	private final String user;
	private final String password;
	private final String dbCharset;

	public DataSourceInfo(String type, String name, String driver, String url, String user, String password, String dbCharset) {
		this.type = type;
		this.name = name;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
		this.dbCharset = dbCharset;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getDbCharset() {
		return dbCharset;
	}
}
