package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * UrfRequestHandler's name for {@link ViewerThread}. When the engine streams its pages to the socket, the socket is
 * closed once the report is done, so the client sees the end of the reply; on an error the handler sends it.
 */
public class ViewerThread2 extends ViewerThread {
	private final boolean isStreaming;

	public ViewerThread2(Object owner, UbiViewer viewer, boolean isStreaming) {
		super(owner, viewer);
		this.isStreaming = isStreaming;
	}

	@Override
	public void run() {
		super.run();
		if (isStreaming && "".equals(getErrorMessage()) && viewer.socketOutput != null) {
			try {
				viewer.socketOutput.close();
			} catch (Exception e) {
			}
		}
	}
}
