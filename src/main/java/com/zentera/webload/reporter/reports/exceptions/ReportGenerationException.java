package com.zentera.webload.reporter.reports.exceptions;

/**
 * Thrown when a report cannot be generated or exported.
 */
public class ReportGenerationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ReportGenerationException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as cause, so its stack trace reaches the log.
	 */
	public ReportGenerationException(String message, Throwable cause) {
		super(message, cause);
	}
}
