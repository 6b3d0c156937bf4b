package server;

import java.io.FileWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The web side's log: line prefixes and entries appended to the configured file, or to the console when none is set. */
public class GatewayLogger {

	private static File target;

	public static synchronized void setTarget(String path) {
		target = path == null || path.isEmpty() ? null : new File(path);
		if (target != null && target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
	}

	/** The prefix of a log line: time, tag and request id. */
	public static String format(String id, String tag) {
		return "[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "][" + tag + "][" + id + "]";
	}

	public static synchronized void write(StringBuffer entry) {
		if (target == null) {
			System.out.println(entry);
			return;
		}
		try (PrintWriter out = new PrintWriter(new FileWriter(target, true))) {
			out.println(entry);
		} catch (IOException e) {
			System.out.println(entry);
		}
	}
}
