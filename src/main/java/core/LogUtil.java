package core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The engine's debug log. format() builds the one-line prefix (time, debug key, module) that the
 * callers append their text to, and log()/error() write finished lines to standard error.
 * core.DebugLogger is the same logger under the name ExportDriver uses.
 */
public class LogUtil {

	/** Returns the line prefix "[yyyy-MM-dd HH:mm:ss.SSS][debugKey][module]". */
	public static String format(String debugKey, String module) {
		return "[" + now() + "][" + debugKey + "][" + module + "]";
	}

	/** Writes the buffer as one line. */
	public static void log(StringBuffer line) {
		System.err.println(line);
	}

	/** Writes an error line with the time in front. */
	public static void error(String message) {
		System.err.println("[" + now() + "][ERROR] " + message);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
