package com.quadebex.common.util;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import crypto.ParamNameCodec;

/** Text helpers of the web side's data servlet. */
public class TextUtil extends StrUtil {

	public static String emptyIfNull(String s) {
		return nullToEmpty(s);
	}

	public static String toText(String s) {
		return nullToEmpty(s);
	}

	public static String replace(String src, String find, String repl) {
		return ReplaceUtil.replace(src, find, repl);
	}

	/** The exact inverse of {@link ParamNameCodec#encode} on UTF-8 bytes; "" for null. */
	public static String decode(String encoded) {
		if (isEmpty(encoded)) {
			return "";
		}
		return new String(ParamNameCodec.decode(encoded), StandardCharsets.UTF_8);
	}

	/** Normalises a data-service URL: path separators become '/'. */
	public static String convert(String url) {
		return ReplaceUtil.replace(url, "\\", "/");
	}

	/** The bind value of a query parameter, typed by its tag: int, long, double, number, else text. */
	public static Object getValue(String tag, String value) {
		String type = nullToEmpty(tag).trim().toLowerCase();
		if (isEmpty(value) && !type.isEmpty() && !"string".equals(type)) {
			return null;
		}
		switch (type) {
			case "int":
				return Integer.valueOf(value.trim());
			case "long":
				return Long.valueOf(value.trim());
			case "double":
				return Double.valueOf(value.trim());
			case "number":
				return new BigDecimal(value.trim());
			default:
				return value;
		}
	}
}
