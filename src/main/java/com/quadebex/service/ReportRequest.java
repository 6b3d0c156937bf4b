package com.quadebex.service;

import org.jdom.Element;

/**
 * The settings of one resource of UbiService4's config: a {@code Resource} element with the attributes of
 * ubiservice.xml, found by the request's RESID.
 */
public class ReportRequest {
	/** useLog, useDebug and useDetail; the handlers read each flag under more than one name. */
	public boolean logEnabled, isLog;
	public boolean debugLog, isDebug, debug;
	public boolean detailLog, isCommonItemLogEnabled, logOption;

	public String jrfDir, jrfFileDir;
	public String masterFileDir;
	public String resultDir;
	public int limitedPage;
	public boolean isLocalFile;
	/** "fixed" when the resource attribute is false, else "true". */
	public String resource;
	public String fileURL, servletRootURL, ubiServerURL, dataSource;
	public String coldim, rowdim;
	public String voiceyeClassName, httpConnectionClassName;
	/** The metaDataUrl attribute. */
	public String extraMessage;

	ReportRequest(Element e, String baseDir) {
		logEnabled = isLog = "true".equalsIgnoreCase(value(e, "useLog", ""));
		debugLog = isDebug = debug = "true".equalsIgnoreCase(value(e, "useDebug", ""));
		detailLog = isCommonItemLogEnabled = logOption = "true".equalsIgnoreCase(value(e, "useDetail", ""));
		jrfDir = jrfFileDir = PathUtil.normalize(value(e, "jrfDir", baseDir + "/jrf"));
		masterFileDir = PathUtil.normalize(value(e, "masterFileDir", baseDir + "/jrf"));
		resultDir = PathUtil.normalize(value(e, "resultDir", baseDir + "/results"));
		try {
			limitedPage = Integer.parseInt(value(e, "limitedPage", "0"));
		} catch (NumberFormatException ex) {
			limitedPage = 0;
		}
		isLocalFile = !"false".equalsIgnoreCase(value(e, "isLocalFile", ""));
		resource = "false".equals(value(e, "resource", "")) ? "fixed" : "true";
		fileURL = value(e, "fileUrl", "");
		servletRootURL = value(e, "servletRoot", "");
		ubiServerURL = value(e, "ubiserverUrl", "");
		dataSource = value(e, "dataSource", "");
		coldim = value(e, "coldim", "^t");
		rowdim = value(e, "rowdim", "^n");
		voiceyeClassName = value(e, "voiceyeClassName", "");
		httpConnectionClassName = value(e, "httpConnectionClassName", "");
		extraMessage = value(e, "metaDataUrl", "");
	}

	static String value(Element e, String name, String def) {
		String v = e.getAttributeValue(name);
		return v == null ? def : v.trim();
	}
}
