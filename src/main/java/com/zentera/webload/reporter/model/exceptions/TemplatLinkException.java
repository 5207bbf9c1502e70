package com.zentera.webload.reporter.model.exceptions;

/**
 * Thrown when a template link names a template that is not in the gallery.
 */
public class TemplatLinkException extends GalleryException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only a message can be given; there is no cause to wrap.
	 */
	public TemplatLinkException(String message) {
		super(message);
	}
}
