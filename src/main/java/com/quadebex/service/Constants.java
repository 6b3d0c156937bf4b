package com.quadebex.service;

/** Constants of the socket protocol and of the service logs. */
public final class Constants {

	private Constants() {
	}

	/** Ends a request: ESC '|' GS, unlike the key (ESC '[' GS) and value (ESC ']' GS) markers. */
	public static final class MessageTerminator {
		public static final String END = "\u001b|\u001d";
		public static final String VALUE = END;
	}

	/** The line separator of log entries. */
	public static final class LineSeparator {
		public static final String VALUE = System.getProperty("line.separator");
	}

	public static final class Line {
		public static final String SEPARATOR = LineSeparator.VALUE;
	}

	public static final class Chars {
		public static final String LINE_SEPARATOR = LineSeparator.VALUE;
	}
}
