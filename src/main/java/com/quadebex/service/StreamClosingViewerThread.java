package com.quadebex.service;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * The {@link ViewerThread} of UrfRequestHandler: when the engine streams its pages to the socket, it closes the socket
 * once the report is done, so the client sees the end of the reply; on an error the handler sends it.
 */
public class StreamClosingViewerThread extends ViewerThread {
	private final boolean isStreaming;

	public StreamClosingViewerThread(Object owner, UbiViewer viewer, boolean isStreaming) {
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
