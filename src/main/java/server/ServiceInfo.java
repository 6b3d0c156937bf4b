package server;

/** The services the gateway relays to: the active and standby UbiServices, the URF type and the socket read timeout. */
public class ServiceInfo {

	/** One UbiService: its id, host and port. */
	public static class Server {
		public final String id;
		public final String host;
		public final int port;

		public Server(String id, String host, int port) {
			this.id = id;
			this.host = host;
			this.port = port;
		}
	}

	private final String urfType;
	private final int timeout;
	private final Server[] activeServers;
	private final Server[] standbyServers;

	public ServiceInfo(String urfType, int timeout, Server[] activeServers, Server[] standbyServers) {
		this.urfType = urfType;
		this.timeout = timeout;
		this.activeServers = activeServers;
		this.standbyServers = standbyServers;
	}

	/** "gzip" or "normal". */
	public String getUrfType() {
		return urfType;
	}

	public int getTimeout() {
		return timeout;
	}

	public Server[] getActiveServers() {
		return activeServers;
	}

	public Server[] getStandbyServers() {
		return standbyServers;
	}
}
