package com.bcqre.lib;

import java.io.File;
import java.io.FileNotFoundException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the DRM barcode SDK, which can't be had here (loaded by name by UbiService and UbiService4 at boot).
 * LoadProfile1 reads the profile file and checks that it is a well-formed XML document; nothing else is issued.
 */
public class EzIssuerJava {

	public int LoadProfile1(String profilePath) throws Exception {
		File file = new File(profilePath);
		if (!file.isFile()) {
			throw new FileNotFoundException("Profile not found: " + profilePath);
		}
		DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return 0;
	}
}
