package com.zentera.webload.reporter.model.exceptions;

/**
 * Thrown when a load session cannot be found or imported.
 */
public class SessionNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked, so every caller that looks up or imports a session must handle it.
	 */
	public SessionNotFoundException(String message) {
		super(message);
	}

	public SessionNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
