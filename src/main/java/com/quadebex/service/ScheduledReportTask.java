/*
 * Deletes stale result entries on a timer. The constructor turns a period count and a unit name
 * into milliseconds. Each run walks the Resources children of the config root and lists each
 * resource's resultDir/id folder. It then removes every entry whose newest file or folder time
 * falls before now minus that period.
 */
package com.quadebex.service;

import java.io.File;
import java.util.List;
import java.util.TimerTask;

import org.jdom.Element;

/**
 * The scheduled clean-up of results: on each run, every entry under each resource's {@code <resultDir>/<id>} whose
 * newest file is older than one task period is deleted.
 */
public class ScheduledReportTask extends TimerTask {
	private final Element rootElement;
	private final long periodMillis;
	private final ServiceLogger logger;

	public ScheduledReportTask(UbiService service, Element rootElement, int taskPeriod, String taskPeriodType, ServiceLogger logger) {
		this.rootElement = rootElement;
		this.logger = logger;
		long day = 24L * 60 * 60 * 1000;
		// Unknown or null unit names fall back to a day, MONTH counts as 30 days and YEAR as 365.
		// For example, taskPeriod 3 with "HOUR" gives 3 × 3,600,000 = 10,800,000 ms.
		long unit = "MINUTE".equals(taskPeriodType) ? 60L * 1000 : "HOUR".equals(taskPeriodType) ? 60L * 60 * 1000
				: "WEEK".equals(taskPeriodType) ? 7 * day : "MONTH".equals(taskPeriodType) ? 30 * day
				: "YEAR".equals(taskPeriodType) ? 365 * day : day;
		this.periodMillis = unit * taskPeriod;
	}

	@Override
	public void run() {
		Element resources = rootElement.getChild("Resources");
		if (resources == null) {
			return;
		}
		long limit = System.currentTimeMillis() - periodMillis;
		for (Object child : (List) resources.getChildren()) {
			Element resource = (Element) child;
			String resultDir = resource.getAttributeValue("resultDir");
			if (resultDir == null || resource.getAttributeValue("id") == null) {
				continue;
			}
			File[] entries = new File(resultDir.trim(), resource.getAttributeValue("id").trim()).listFiles();
			// listFiles returns null for a missing folder or a plain file, which this loop
			// condition treats as having no entries.
			for (int i = 0; entries != null && i < entries.length; i++) {
				if (newest(entries[i]) < limit && delete(entries[i])) {
					logger.info(new StringBuffer(logger.format("UBISERVICE")).append("[TASK] > DELETED : " + entries[i].getPath()));
				}
			}
		}
	}

	/**
	 * Recurses into folders, so an entry survives if anything inside it was modified within the
	 * period.
	 */
	private static long newest(File file) {
		long newest = file.lastModified();
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			newest = Math.max(newest, newest(children[i]));
		}
		return newest;
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return file.delete();
	}
}
