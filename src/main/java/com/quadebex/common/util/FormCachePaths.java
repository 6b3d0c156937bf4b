package com.quadebex.common.util;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Names the engine's cache files of a gateway form fetch: each fetch gets a fresh id, and the id
 * gives the paths of the download, its decrypted copy, the form file and the common-item XML.
 * The cache folder is the system property {@code ubi.cache.dir}, by default "ubicache" in the
 * temporary folder.
 */
public class FormCachePaths {

	public static String newCacheId() {
		return UUID.randomUUID().toString();
	}

	public static String getDownloadPath(String id) throws IOException {
		return path(id, ".down");
	}

	public static String getDecryptedPath(String id) throws IOException {
		return path(id, ".dec");
	}

	public static String getJrfPath(String id) throws IOException {
		return path(id, ".jrf");
	}

	public static String getCommonXmlPath(String id) throws IOException {
		return path(id, "_commonitem.xml");
	}

	private static String path(String id, String suffix) throws IOException {
		File dir = new File(System.getProperty("ubi.cache.dir", new File(System.getProperty("java.io.tmpdir"), "ubicache").getPath()));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cache folder can't be created: " + dir);
		}
		return new File(dir, id + suffix).getPath();
	}
}
