package app.log;

/** Error log of the chart code: one line on the standard error stream. */
public class AppLog {

	public static void error(String message) {
		System.err.println(message);
	}
}
