package com.zentera.webload.reporter.services.exceptions;

/**
 * Declared by the service life-cycle methods; thrown when a service cannot be started or stopped.
 */
public class ServiceStartException extends Exception {

	/**
	 * Fixed serial version; the class adds no state of its own.
	 */
	private static final long serialVersionUID = 1L;
}
