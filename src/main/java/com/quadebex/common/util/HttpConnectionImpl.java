package com.quadebex.common.util;

import java.net.URLConnection;

/**
 * Opens the engine's HTTP connections. Implementations are named in a setting and created by
 * reflection (public no-arg constructor); DefaultHttpConnection is the plain one.
 */
public interface HttpConnectionImpl {

	URLConnection getConnection(String url) throws Exception;
}
