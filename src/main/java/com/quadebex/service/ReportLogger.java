package com.quadebex.service;

/** UbiService4's name for the service log: the same logger as {@link ServiceLogger}. */
public class ReportLogger extends ServiceLogger {

	public ReportLogger() {
		super(null);
	}
}
