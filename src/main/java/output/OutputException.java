package output;

import error.ReportException;

/**
 * Raised when an exporter cannot write its output. It is a ReportException, so the viewer's
 * export methods pass it on under their throws clauses.
 */
public class OutputException extends ReportException {

	public OutputException(String message) {
		super(message);
	}
}
