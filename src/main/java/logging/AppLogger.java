package logging;

/** Logs errors of the layout to the standard error stream. */
public class AppLogger {

	public static void error(Exception e) {
		e.printStackTrace();
	}
}
