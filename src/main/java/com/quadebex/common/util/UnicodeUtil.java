package com.quadebex.common.util;

import java.nio.charset.StandardCharsets;

public class UnicodeUtil {

	/** Escapes characters as \\uXXXX: those past ASCII when nonAsciiOnly, else every one. */
	public static String encode(String text, boolean nonAsciiOnly) {
		StringBuilder sb = new StringBuilder();
		for (char c : StrUtil.nullToEmpty(text).toCharArray()) {
			if (nonAsciiOnly && c < 0x80 && c != '\\') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/** The text of UTF-8 bytes. */
	public static String decode(byte[] utf8) {
		return new String(utf8, StandardCharsets.UTF_8);
	}
}
