package server;

/** The data handler's side of a request handler: the error it leaves after answering, and its log line end. */
public interface RequestProcessor {

	String LINE_SEPARATOR = System.getProperty("line.separator");

	String getErrorMessage();
}
