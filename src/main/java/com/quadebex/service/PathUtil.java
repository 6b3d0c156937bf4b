package com.quadebex.service;

/** Path helpers of the request handlers. */
public final class PathUtil {

	private PathUtil() {
	}

	/** Turns '\' into '/' and drops trailing '/'; a blank path comes back unchanged. */
	public static String normalize(String path) {
		if (path == null || path.trim().length() == 0) {
			return path;
		}
		path = path.replace('\\', '/');
		while (path.length() > 0 && path.charAt(path.length() - 1) == '/') {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}
}
