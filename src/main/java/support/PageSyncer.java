package support;

import java.util.HashSet;
import java.util.Set;

import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * Hands pages from a loader thread (HtmlUrfLoader) to the viewer thread that exports them: the
 * loader sets the page count and marks each page ready, the viewer waits for both.
 */
public class PageSyncer {

	private UbiViewer viewer;
	private int pageCount = -1;
	private final Set<Integer> readyPages = new HashSet<Integer>();

	public synchronized void setViewer(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** True once the page count is known. */
	public synchronized boolean isReady() {
		return pageCount >= 0;
	}

	public synchronized int getPageCount() {
		return pageCount < 0 ? 0 : pageCount;
	}

	public synchronized void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public synchronized boolean isPageReady(int page) {
		return readyPages.contains(Integer.valueOf(page));
	}

	public synchronized void setPageReady(int page) {
		readyPages.add(Integer.valueOf(page));
	}

	public synchronized void removePage(int page) {
		readyPages.remove(Integer.valueOf(page));
	}
}
