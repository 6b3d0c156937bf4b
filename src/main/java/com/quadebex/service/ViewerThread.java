package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * Runs the engine for one request: loads the report, or, in gzip streaming, rebuilds the document from a gzip-sliced
 * URF. Afterwards {@link #getErrorMessage()} is "" or the engine's "ER0…#…" error.
 */
public class ViewerThread extends Thread {
	protected final UbiViewer viewer;
	private boolean gzipStreaming = false;
	private String xmlFileName;
	private String xmlInfoFileName;
	private volatile String errorMessage = "";

	public ViewerThread(Object owner, UbiViewer viewer) {
		this.viewer = viewer;
	}

	public static void setGzipStreaming(ViewerThread thread, boolean on) {
		thread.gzipStreaming = on;
	}

	public static void setXmlFileName(ViewerThread thread, String xmlPath) {
		thread.xmlFileName = xmlPath;
	}

	public static void setXmlInfoFileName(ViewerThread thread, String infoPath) {
		thread.xmlInfoFileName = infoPath;
	}

	@Override
	public void run() {
		try {
			boolean ok = gzipStreaming ? viewer.RetrieveGZipUrf(xmlFileName, xmlInfoFileName, true) : viewer.loadReport();
			if (!ok) {
				errorMessage = viewer.getLastError() == null ? "" : viewer.getLastError();
			}
		} catch (Throwable e) {
			errorMessage = "ER0616#" + e;
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
