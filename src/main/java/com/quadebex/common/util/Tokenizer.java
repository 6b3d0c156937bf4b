/*
 * Splits the whole text into a list up front, then hands the tokens out in order through one
 * cursor shared by both method sets.
 */
package com.quadebex.common.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/** Splits text on a whole delimiter string and keeps empty tokens, a trailing one too. */
public class Tokenizer implements Enumeration<Object> {
	private final List<String> tokens = new ArrayList<String>();
	private int next = 0;

	public Tokenizer(String text, String delimiter) {
		// Null or empty text gives no tokens at all, not one empty token.
		if (text == null || text.length() == 0) {
			return;
		}
		int start = 0;
		int at;
		// An empty delimiter skips the loop, so the text is one token; "a##b" on "#" gives a, "",
		// b.
		while (delimiter.length() > 0 && (at = text.indexOf(delimiter, start)) >= 0) {
			tokens.add(text.substring(start, at));
			start = at + delimiter.length();
		}
		tokens.add(text.substring(start));
	}

	/** The tokens not yet taken. */
	public int countTokens() {
		return tokens.size() - next;
	}

	public boolean hasMoreTokens() {
		return next < tokens.size();
	}

	public String nextToken() {
		if (!hasMoreTokens()) {
			throw new java.util.NoSuchElementException();
		}
		return tokens.get(next++);
	}

	public boolean hasMoreElements() {
		return hasMoreTokens();
	}

	public Object nextElement() {
		return nextToken();
	}
}
