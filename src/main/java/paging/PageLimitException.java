package paging;

import error.ReportException;

/**
 * Raised when pagination reaches the viewer's limit of viewable pages (UbiViewer.limitedPage). It
 * is a ReportException, so the viewer's export methods pass it on under their throws clauses.
 */
public class PageLimitException extends ReportException {

	public PageLimitException(String message) {
		super(message);
	}
}
