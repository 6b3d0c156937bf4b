package com.quadebex.viewer.report.preview;

/**
 * Receives notices from the viewer (the type of UbiViewer.callback; nothing calls it yet).
 */
public interface ViewerCallback {
}
