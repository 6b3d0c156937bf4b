package com.quadebex.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The service log. Entries go to {@code <logPath>ubiservice.log}; with backupStyle "file" the log rolls when it passes
 * the size of backupPattern (e.g. "10MB") into ubiservice.log.1 … .N, any other style rolls it once per period of the
 * date pattern backupPattern (e.g. "yyyy-MM-dd") into ubiservice.log.&lt;date&gt;; backupSize files are kept.
 * Without a log path the entries go to standard output.
 */
public class ServiceLogger {
	private static final String FILE_NAME = "ubiservice.log";

	private File logFile;
	private boolean bySize = true;
	private long maxBytes = 10L * 1024 * 1024;
	private SimpleDateFormat datePattern;
	private String currentDate;
	private int backupSize = 10;

	public ServiceLogger(Object owner) {
	}

	public void init(String logPath, String backupStyle, String backupPattern, int backupSize) throws Exception {
		this.backupSize = backupSize;
		if (logPath == null || logPath.trim().length() == 0) {
			return;
		}
		File dir = new File(logPath);
		dir.mkdirs();
		logFile = new File(dir, FILE_NAME);
		bySize = !"date".equalsIgnoreCase(backupStyle) && (backupStyle == null || backupStyle.equalsIgnoreCase("file"));
		if (bySize) {
			String p = backupPattern.trim().toUpperCase();
			long unit = p.endsWith("GB") ? 1L << 30 : p.endsWith("MB") ? 1L << 20 : p.endsWith("KB") ? 1L << 10 : 1;
			maxBytes = Long.parseLong(p.replaceAll("[^0-9]", "")) * unit;
		} else {
			datePattern = new SimpleDateFormat(backupPattern);
			currentDate = datePattern.format(new Date(logFile.exists() ? logFile.lastModified() : System.currentTimeMillis()));
		}
	}

	/** The prefix of an entry: time and tag. */
	public String format(String tag) {
		return format("", tag);
	}

	/** The prefix of an entry: time, tag and, when given, the request's log id. */
	public String format(String logId, String tag) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
		return "[" + time + "][" + tag + "]" + (logId == null || logId.length() == 0 ? "" : "[" + logId + "]");
	}

	/** Writes the buffer as one entry. */
	public synchronized void info(StringBuffer message) {
		String entry = message.toString() + Constants.LineSeparator.VALUE;
		if (logFile == null) {
			System.out.print(entry);
			return;
		}
		try {
			roll();
			try (OutputStream out = new FileOutputStream(logFile, true)) {
				out.write(entry.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			new PrintStream(System.err).print(entry);
		}
	}

	private void roll() {
		if (bySize) {
			if (logFile.length() < maxBytes) {
				return;
			}
			new File(logFile.getPath() + "." + backupSize).delete();
			for (int i = backupSize - 1; i >= 1; i--) {
				new File(logFile.getPath() + "." + i).renameTo(new File(logFile.getPath() + "." + (i + 1)));
			}
			logFile.renameTo(new File(logFile.getPath() + ".1"));
			return;
		}
		String today = datePattern.format(new Date());
		if (today.equals(currentDate)) {
			return;
		}
		logFile.renameTo(new File(logFile.getPath() + "." + currentDate));
		currentDate = today;
		File[] old = logFile.getParentFile().listFiles((d, n) -> n.startsWith(FILE_NAME + "."));
		if (old != null && old.length > backupSize) {
			java.util.Arrays.sort(old, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
			for (int i = 0; i < old.length - backupSize; i++) {
				old[i].delete();
			}
		}
	}
}
