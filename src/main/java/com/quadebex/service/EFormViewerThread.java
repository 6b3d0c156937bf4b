package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

/** The {@link ViewerThread} of EFormJobHandler: renders the eForm to the viewer's socket output. */
public class EFormViewerThread extends ViewerThread {
	private volatile String result = "";

	public EFormViewerThread(Object owner, UbiViewer viewer) {
		super(owner, viewer);
	}

	@Override
	public void run() {
		try {
			viewer.exportToSocket();
			result = viewer.getLastError() == null ? "" : viewer.getLastError();
		} catch (Throwable e) {
			result = String.valueOf(e.getMessage());
		}
	}

	/** "" when the eForm was sent, else the error text. */
	public String getResult() {
		return result;
	}
}
