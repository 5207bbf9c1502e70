package com.zentera.webload.reporter.enums;

/**
 * The log levels the user can choose; each name is a logback level, stored in LOGGER_SEVERITY
 * and handed to logback.xml as log_level.
 */
public enum LoggerSevirety {
	/**
	 * Listed from least to most verbose; each name must stay a valid logback level.
	 */
	ERROR,
	WARN,
	INFO,
	DEBUG,
	TRACE
}
