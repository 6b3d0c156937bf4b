package server;

/** The gateway's side of a request handler: its status after relaying, and its log line end. */
public interface ResponseHandler {

	String NEW_LINE = RequestProcessor.LINE_SEPARATOR;

	String getStatusMessage();

	boolean isSucceeded();
}
