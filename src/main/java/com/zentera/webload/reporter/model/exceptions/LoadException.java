package com.zentera.webload.reporter.model.exceptions;

/**
 * Thrown when a model element cannot be loaded from its file or XML.
 */
public class LoadException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoadException(String message) {
		super(message);
	}

	public LoadException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * As with Exception(Throwable), the message becomes the cause's toString().
	 */
	public LoadException(Throwable cause) {
		super(cause);
	}
}
