package com.quadebex.viewer.report.preview;

import java.io.RandomAccessFile;

import com.quadebex.viewer.report.export.urf.UbiDocument;

import core.ReportViewer;
import support.PageSyncer;

/**
 * Feeds a streamed URF (.xml with its .xmlinfo, plain or gzip pages) page by page into the viewer
 * for UbiViewer.exportHtmlUrf: it sets the page count on the viewer's PageSyncer, then hands each
 * page to addHtmlPage and marks it ready.
 */
public class HtmlUrfLoader extends Thread {

	private final UbiViewer viewer;
	private final String urfPath;
	private final String infoPath;

	/** urfType ("gzip" or "normal") is not needed: gzip pages are recognised by their header. */
	public HtmlUrfLoader(UbiViewer viewer, ReportViewer owner, String urfPath, String infoPath, String urfType) {
		this.viewer = viewer;
		this.urfPath = urfPath;
		this.infoPath = infoPath;
	}

	public void run() {
		PageSyncer syncer = viewer.pageSyncer;
		int total = 0;
		try {
			RandomAccessFile info = new RandomAccessFile(infoPath, "r");
			try {
				total = info.readInt();
			} finally {
				info.close();
			}
		} catch (Exception e) {
			UbiViewer.updateLastError(viewer, "ER0861#Error reading info file");
		}
		syncer.setPageCount(total);
		for (int k = 1; k <= total; k++) {
			try {
				viewer.addHtmlPage(k, UbiDocument.readPage(urfPath, infoPath, k));
			} catch (Exception e) {
				UbiViewer.updateLastError(viewer, "ER0861#Error reading page " + k);
			}
			syncer.setPageReady(k);
		}
	}
}
