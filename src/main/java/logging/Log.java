package logging;

import app.log.AppLog;

/** The chart legend's name for the chart error log, app.log.AppLog. */
public class Log {

	public static void error(String message) {
		AppLog.error(message);
	}
}
