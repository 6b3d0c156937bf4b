/*
 * Opens a TCP connection to the given host and port when constructed, waiting at most
 * connectTimeout milliseconds. It keeps the service id, host and port it was made with so callers
 * can read them back.
 */
package com.quadebex.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** A socket connected to one UbiService, knowing that service's id, host and port. */
public class ServiceSocket extends Socket {

	private final String serviceId;
	private final String serviceIp;
	private final int servicePort;

	public ServiceSocket(String serviceId, String host, int port, int connectTimeout) throws IOException {
		this.serviceId = serviceId;
		this.serviceIp = host;
		this.servicePort = port;
		// Because the constructor connects, a refused or timed-out connect throws IOException and
		// no object is returned.
		connect(new InetSocketAddress(host, port), connectTimeout);
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceIp() {
		return serviceIp;
	}

	public int getServicePort() {
		return servicePort;
	}
}
