package com.quadebex.service;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

/** The request helpers that UbiService4 and its handlers share: request values, replies and URF reads. */
public class BaseRequestHandler {

	/** The value of a key, or "" when the request has none. */
	protected String getParam(Hashtable params, String key) {
		return getParamOrDefault(params, key, "");
	}

	protected String getParam(Hashtable params, String key, String defaultValue) {
		return getParamOrDefault(params, key, defaultValue);
	}

	/** The value of a key, even an empty one, or the default when the request has none. */
	protected String getParamOrDefault(Hashtable params, String key, String defaultValue) {
		String value = (String) params.get(key);
		return value == null ? defaultValue : value;
	}

	/** The value, or when it is empty the default, as an int; 0 when it is no number. */
	protected int getIntParam(Hashtable params, String key, String defaultValue) {
		String value = getParam(params, key);
		try {
			return Integer.parseInt("".equals(value) ? defaultValue : value);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Sends an "ERnnnn#text" error and closes the socket. */
	protected void sendError(Socket socket, String message) {
		sendText(socket, message);
	}

	/** Sends UTF-8 text and closes the socket. */
	protected void sendText(Socket socket, String text) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			out.write(text);
			out.flush();
		} catch (Exception e) {
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	protected void sendResponse(Socket socket, String text) {
		sendText(socket, text);
	}

	/** The bytes [pos, pos+len) of a URF as a whole document: "&lt;Doc&gt;" before a later page, "&lt;/Doc&gt;" after. */
	protected String readText(String path, long pos, long len) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (FileInputStream in = new FileInputStream(path)) {
			in.skip(pos);
			if (pos != 0) {
				out.write("<Doc>".getBytes(StandardCharsets.UTF_8));
			}
			byte[] buffer = new byte[8192];
			int count;
			while (len > 0 && (count = in.read(buffer, 0, (int) Math.min(buffer.length, len))) > 0) {
				out.write(buffer, 0, count);
				len -= count;
			}
			out.write("</Doc>".getBytes(StandardCharsets.UTF_8));
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	protected String readFilePart(String path, long pos, long len) {
		return readText(path, pos, len);
	}

	/** The whole file as UTF-8 text, trimmed; "" when it can't be read. */
	protected String readFile(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** True for the old browsers (MSIE 6, 7, 8) that must not get the padding byte before a stream. */
	protected boolean isNoPaddingAgent(String userAgent) {
		return userAgent.indexOf("MSIE 6.0") != -1 || userAgent.indexOf("MSIE 7.0") != -1 || userAgent.indexOf("MSIE 8.0") != -1;
	}
}
