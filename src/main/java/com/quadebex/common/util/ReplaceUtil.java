package com.quadebex.common.util;

public class ReplaceUtil {

	/** Replaces every literal occurrence of find; src comes back unchanged when find is empty. */
	public static String replace(String src, String find, String repl) {
		if (src == null || find == null || find.length() == 0) {
			return src;
		}
		return src.replace(find, repl == null ? "" : repl);
	}
}
