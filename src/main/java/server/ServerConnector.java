package server;

import java.util.ArrayList;
import java.util.List;

import server.ServiceInfo.Server;

import com.quadebex.server.ServiceSocket;

/**
 * Chooses the UbiService of a request: the one whose id the request names (so follow-ups reach the service
 * that made the document), else the active ones in order, then the standby ones; the first that accepts
 * the connection wins.
 */
public class ServerConnector {

	private static final int CONNECT_TIMEOUT = 5000;

	/** A socket to the chosen service, or null when none can be reached. */
	public static ServiceSocket connect(String serviceId, Server[] active, Server[] standby) {
		List<Server> order = new ArrayList<Server>();
		List<Server> rest = new ArrayList<Server>();
		for (Server[] servers : new Server[][] { active, standby }) {
			for (int i = 0; servers != null && i < servers.length; i++) {
				(servers[i].id.equals(serviceId) ? order : rest).add(servers[i]);
			}
		}
		order.addAll(rest);
		for (Server server : order) {
			try {
				return new ServiceSocket(server.id, server.host, server.port, CONNECT_TIMEOUT);
			} catch (Exception e) {
				// not reachable: try the next one
			}
		}
		return null;
	}
}
