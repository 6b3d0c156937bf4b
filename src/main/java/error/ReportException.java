package error;

/**
 * A failure of the report engine (form fetch, gateway answer, export) with its message.
 */
public class ReportException extends Exception {

	public ReportException(String message) {
		super(message);
	}
}
