package com.quadebex.service;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The settings of UbiService4, read from its config file. The file has the form of ubiservice.xml (see the README):
 * the root's port and connectionTime (the timeout, ms), LogInfo, S3Info, Redbc and the Resources, plus the root
 * attributes refreshPeriod (ms between checks of the file, 0 for none) and mainPoolSize, dataPoolSize, closePoolSize.
 */
public class ServerConfig {
	private final File file;
	private long lastModified = 0L;
	private volatile Map<String, ReportRequest> requests = new HashMap<String, ReportRequest>();
	/** The parsed file, for the handlers shared with UbiService. */
	volatile Document document;
	/** The folder of the config file: relative default folders start here. */
	final String baseDir;

	public int port;
	public volatile long timeout = 1800000L;
	public long refreshPeriod = 0L;
	public int mainPoolSize = 10;
	public int dataPoolSize = 10;
	public int closePoolSize = 10;

	/** The arguments of {@link ServiceLogger#init}: LogInfo@logPath, @backupStyle, @backupPattern, @backupSize. */
	public String logDir = "";
	public String logBackupStyle = "file";
	public String logBackupPattern = "10MB";
	public int logBackupSize = 10;

	/** S3Info@useS3, @bucketName, @accessKey, @secretKey; the client itself is made at boot. */
	public boolean useS3 = false;
	public String s3BucketName = "";
	public String s3AccessKey = "";
	public String s3SecretKey = "";
	public Class s3ClientClass = null;
	public Object s3Client = null;

	/** Redbc@configXml: the DRM profile loaded at boot. */
	public String bcqreProfile = "";

	public ServerConfig(String configFilePath) {
		file = new File(configFilePath);
		String parent = file.getAbsoluteFile().getParent();
		baseDir = PathUtil.normalize(parent == null ? "." : parent);
	}

	/** Reads the file; a reload keeps the boot-time S3 settings. */
	public synchronized void load() throws IOException {
		Document doc;
		long modified = file.lastModified();
		try {
			doc = new SAXBuilder().build(file);
		} catch (Exception e) {
			throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
		}
		Element root = doc.getRootElement();
		port = Integer.parseInt(ReportRequest.value(root, "port", "0"));
		timeout = Long.parseLong(ReportRequest.value(root, "connectionTime", "1800000"));
		refreshPeriod = Long.parseLong(ReportRequest.value(root, "refreshPeriod", "0"));
		mainPoolSize = Integer.parseInt(ReportRequest.value(root, "mainPoolSize", "10"));
		dataPoolSize = Integer.parseInt(ReportRequest.value(root, "dataPoolSize", "10"));
		closePoolSize = Integer.parseInt(ReportRequest.value(root, "closePoolSize", "10"));

		Element log = root.getChild("LogInfo");
		if (log != null) {
			logDir = ReportRequest.value(log, "logPath", "");
			logDir = logDir.length() == 0 ? baseDir + "/logs" : logDir;
			logBackupStyle = ReportRequest.value(log, "backupStyle", "file");
			logBackupPattern = ReportRequest.value(log, "backupPattern", "10MB");
			logBackupSize = Integer.parseInt(ReportRequest.value(log, "backupSize", "10"));
		}
		Element s3 = root.getChild("S3Info");
		if (document == null && s3 != null) {
			useS3 = "true".equalsIgnoreCase(ReportRequest.value(s3, "useS3", "false"));
			s3BucketName = ReportRequest.value(s3, "bucketName", "");
			s3AccessKey = ReportRequest.value(s3, "accessKey", "");
			s3SecretKey = ReportRequest.value(s3, "secretKey", "");
		}
		Element redbc = root.getChild("Redbc");
		bcqreProfile = redbc == null ? "" : ReportRequest.value(redbc, "configXml", "");

		Map<String, ReportRequest> loaded = new HashMap<String, ReportRequest>();
		Element resources = root.getChild("Resources");
		List children = resources == null ? java.util.Collections.EMPTY_LIST : resources.getChildren();
		for (Object child : children) {
			Element resource = (Element) child;
			loaded.put(ReportRequest.value(resource, "id", ""), new ReportRequest(resource, baseDir));
		}
		requests = loaded;
		document = doc;
		lastModified = modified;
	}

	/** True when the file changed since it was last read. */
	public boolean isModified() {
		return file.lastModified() != lastModified;
	}

	/** The settings of a resource, or null for an unknown id. */
	public ReportRequest getReportRequest(String resId) {
		return resId == null ? null : requests.get(resId);
	}
}
