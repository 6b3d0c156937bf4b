package server;

/** What the web side's handlers share: its configuration and the servlet container's server info. */
public class ReportContext {

	private final ReportConfig config;
	private final String serverInfo;

	public ReportContext(ReportConfig config, String serverInfo) {
		this.config = config;
		this.serverInfo = serverInfo == null ? "" : serverInfo;
	}

	public ReportConfig getConfig() {
		return config;
	}

	public String getServerInfo() {
		return serverInfo;
	}
}
