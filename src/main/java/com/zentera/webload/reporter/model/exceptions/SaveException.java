package com.zentera.webload.reporter.model.exceptions;

/**
 * Thrown when a model element cannot be saved.
 */
public class SaveException extends Exception {

	private static final long serialVersionUID = 1L;

	public SaveException(String message) {
		super(message);
	}

	/**
	 * Template rethrows a failed save wrapped in a new one that names the file.
	 */
	public SaveException(String message, Throwable cause) {
		super(message, cause);
	}
}
