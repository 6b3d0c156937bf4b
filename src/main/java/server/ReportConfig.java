package server;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import datasource.DataSourceInfo;

/**
 * The web side's configuration, read from its XML file (see samples/web/ubigateway.xml): the log, the
 * environment, the data sources, the column decrypt plug-in and the list of services.
 */
public class ReportConfig {

	/** The log switches and file. */
	public static class LogConfig {
		private final Element e;

		LogConfig(Element e) {
			this.e = e;
		}

		public boolean isEnabled() {
			return flag(e, "enabled");
		}

		public boolean isLogEnabled() {
			return isEnabled();
		}

		public boolean isVerbose() {
			return flag(e, "verbose");
		}

		public boolean isDetailed() {
			return flag(e, "detailed");
		}

		public boolean isExtra() {
			return flag(e, "extra");
		}

		/** The number of data rows echoed to the verbose log. */
		public int getDetailRowLimit() {
			return Integer.parseInt(attr(e, "detailRowLimit", "0"));
		}

		/** The log file; empty logs to the console. */
		public String getPath() {
			return attr(e, "path", "");
		}
	}

	/** The folder of forms and data-service files, and the charset data are sent in. */
	public static class Environment {
		private final Element e;

		Environment(Element e) {
			this.e = e;
		}

		public String getBasePath() {
			return attr(e, "basePath", ".");
		}

		public String getCharset() {
			return attr(e, "charset", "UTF-8");
		}
	}

	/** The class whose DecryptStr decrypts column values; empty for none. */
	public static class DecryptConfig {
		private final String className;

		DecryptConfig(String className) {
			this.className = className;
		}

		public String getClassName() {
			return className;
		}
	}

	private final LogConfig logConfig;
	private final Environment environment;
	private final DecryptConfig decryptConfig;
	private final Map<String, DataSourceInfo> dataSources = new HashMap<String, DataSourceInfo>();
	private final ServiceInfo serviceInfo;

	public ReportConfig(File file) throws Exception {
		Element root = new SAXBuilder().build(file).getRootElement();
		logConfig = new LogConfig(root.getChild("Log"));
		environment = new Environment(root.getChild("Environment"));
		Element decrypt = root.getChild("Decrypt");
		decryptConfig = decrypt == null ? null : new DecryptConfig(attr(decrypt, "className", ""));
		Element sources = root.getChild("DataSources");
		if (sources != null) {
			for (Element ds : (List<Element>) sources.getChildren("DataSource")) {
				dataSources.put(attr(ds, "id", ""), new DataSourceInfo(attr(ds, "type", "direct"), attr(ds, "name", ""),
						attr(ds, "driver", ""), attr(ds, "url", ""), attr(ds, "user", ""), attr(ds, "password", ""),
						attr(ds, "dbCharset", "")));
			}
		}
		Element services = root.getChild("Services");
		serviceInfo = services == null ? null : new ServiceInfo(attr(services, "urfType", "normal"),
				Integer.parseInt(attr(services, "timeout", "1800000")), servers(services, "Active"), servers(services, "Standby"));
	}

	private static ServiceInfo.Server[] servers(Element services, String kind) {
		List<Element> list = services.getChildren(kind);
		ServiceInfo.Server[] servers = new ServiceInfo.Server[list.size()];
		for (int i = 0; i < servers.length; i++) {
			Element s = list.get(i);
			servers[i] = new ServiceInfo.Server(attr(s, "id", kind + (i + 1)), attr(s, "host", "localhost"),
					Integer.parseInt(attr(s, "port", "0")));
		}
		return servers;
	}

	static String attr(Element e, String name, String def) {
		String value = e == null ? null : e.getAttributeValue(name);
		return value == null ? def : value.trim();
	}

	static boolean flag(Element e, String name) {
		return "true".equalsIgnoreCase(attr(e, name, "false"));
	}

	public LogConfig getLogConfig() {
		return logConfig;
	}

	public Environment getEnvironment() {
		return environment;
	}

	/** The data source of the id, null when there is none. */
	public DataSourceInfo getDataSource(String id) {
		return dataSources.get(id);
	}

	public DecryptConfig getDecryptConfig() {
		return decryptConfig;
	}

	/** The services, null when none is configured. */
	public ServiceInfo getServiceInfo() {
		return serviceInfo;
	}
}
