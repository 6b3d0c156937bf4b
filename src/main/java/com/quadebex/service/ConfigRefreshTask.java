package com.quadebex.service;

import java.util.TimerTask;

/** Reads UbiService4's config file again whenever it changed, so that the next requests use the new settings. */
public class ConfigRefreshTask extends TimerTask {
	private final ServerConfig config;
	private final ReportLogger logger;

	public ConfigRefreshTask(ServerConfig config, ReportLogger logger) {
		this.config = config;
		this.logger = logger;
	}

	@Override
	public void run() {
		if (!config.isModified()) {
			return;
		}
		StringBuffer sb = new StringBuffer(logger.format("UBISERVICE"));
		try {
			config.load();
			sb.append("[CONFIG RELOAD]");
		} catch (Exception e) {
			sb.append("[CONFIG RELOAD] > EXCEPTION : " + e.getMessage());
		}
		logger.info(sb);
	}
}
