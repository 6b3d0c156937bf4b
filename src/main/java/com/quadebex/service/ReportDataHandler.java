package com.quadebex.service;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Map;

/**
 * Serves REQTYPE 2 (PDF), 3 (image), 93 (export job) and 94 (export download) for UbiService4 through UbiService's
 * own handlers, over the same config, so the replies are UbiService's; the socket is closed afterwards.
 */
public class ReportDataHandler extends BaseRequestHandler implements Runnable {
	private final Socket socket;
	private final ServerConfig config;
	private final Hashtable requestParams;
	private final ReportLogger logger;

	public ReportDataHandler(Socket socket, ServerConfig config, Hashtable requestParams, ReportLogger logger) {
		this.socket = socket;
		this.config = config;
		this.requestParams = requestParams;
		this.logger = logger;
	}

	@Override
	public final void run() {
		StringBuffer request = new StringBuffer();
		for (Object entry : requestParams.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			request.append("\u001b[\u001d").append(e.getKey()).append("\u001b]\u001d").append(e.getValue());
		}
		request.append(Constants.MessageTerminator.END);
		try {
			new UbiService(config, logger).processRequest(socket, request);
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
