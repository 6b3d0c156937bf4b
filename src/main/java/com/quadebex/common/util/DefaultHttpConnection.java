/*
 * Returns an unconnected URLConnection for the URL string; a malformed URL fails with
 * MalformedURLException, an IOException.
 */
package com.quadebex.common.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * The plain HTTP connection: java.net.URL.openConnection().
 */
public class DefaultHttpConnection implements HttpConnectionImpl {

	public URLConnection getConnection(String url) throws IOException {
		return new URL(url).openConnection();
	}
}
