package com.zentera.webload.reporter.model.exceptions;

/**
 * Thrown when a gallery element cannot be loaded, copied, renamed or deleted.
 */
public class GalleryException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Catching this also catches TemplatLinkException.
	 */
	public GalleryException(String message) {
		super(message);
	}

	public GalleryException(String message, Throwable cause) {
		super(message, cause);
	}
}
