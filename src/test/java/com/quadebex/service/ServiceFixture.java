package com.quadebex.service;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A UbiService on a free port of this machine, and requests to it framed as clients frame them. */
public final class ServiceFixture {
	public final int port;

	/** Writes ubiservice.xml under base with the given Resource elements and starts the service on it. */
	public ServiceFixture(File base, String resources) throws Exception {
		this(base, "", "<LogInfo logPath=\"" + new File(base, "logs").getPath() + "\" backupSize=\"2\"/>", resources);
	}

	/** The same with further attributes of the root and the elements before Resources. */
	public ServiceFixture(File base, String attributes, String elements, String resources) throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		Files.writeString(new File(base, "ubiservice.xml").toPath(), "<UbiService port=\"" + port + "\"" + attributes + ">" + elements
				+ "<Resources>" + resources + "</Resources></UbiService>");
		new UbiService(base.getPath()).start();
	}

	/** Sends KEY, value, KEY, value … and returns the whole reply. */
	public byte[] request(String... keyValues) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			sb.append("\u001b[\u001d").append(keyValues[i]).append("\u001b]\u001d").append(keyValues[i + 1]);
		}
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.setSoTimeout(60000);
			socket.getOutputStream().write(sb.append(Constants.MessageTerminator.END).toString().getBytes(StandardCharsets.UTF_8));
			return socket.getInputStream().readAllBytes();
		}
	}
}
