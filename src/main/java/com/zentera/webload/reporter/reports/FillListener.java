package com.zentera.webload.reporter.reports;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.fill.AsynchronousFilllListener;

/**
 * Implementation of {@link AsynchronousFilllListener} to allow us to retrieve
 * the filled jasper print.
 */
class FillListener implements AsynchronousFilllListener {

	private boolean finished = false;
	private boolean cancelled = false;
	private boolean error = false;
	private JasperPrint jasperPrint;
	private Throwable throwable;

	public FillListener() {
	}

	/**
	 * Called when report fill has been cancelled.
	 */
	public synchronized void reportCancelled() {
		cancelled = true;
		finished = true;
		this.notify();
	}

	/**
	 * Called when report fill has been finished with an error.
	 * 
	 * @param t
	 *            the error thrown when filling
	 */
	public synchronized void reportFillError(Throwable t) {
		error = true;
		throwable = t;
		finished = true;
		this.notify();
	}

	/**
	 * Called when report fill has been completed successfully.
	 * 
	 * @param jasperPrint
	 *            the filled jasper print
	 */
	public synchronized void reportFinished(JasperPrint jasperPrint) {
		this.jasperPrint = jasperPrint;
		finished = true;
		this.notify();
	}

	/**
	 * Checks if this listener has finished filling the report.
	 * 
	 * @return true if the report has finished filling, false otherwise
	 */
	public synchronized boolean isFinished() {
		return finished;
	}

	/**
	 * Returns the filled jasper print.
	 * 
	 * @return the filled jasper print
	 */
	public synchronized JasperPrint getJasperPrint() {
		// The print is read only after a finished callback; it stays null after a cancel or error.
		if (!finished) {
			throw new IllegalStateException(
					"Cannot get jasper print while still running");
		}
		return jasperPrint;
	}

	/**
	 * Return the error thrown when filling the report.
	 * 
	 * @return the error thrown
	 */
	public synchronized Throwable getThrowable() {
		// Non-null only after reportFillError; a cancel or success leaves it null even when
		// finished.
		if (!finished) {
			throw new IllegalStateException(
					"Cannot get jasper print while still running");
		}
		return throwable;
	}

	/**
	 * Checks if filling the report has been cancelled.
	 * 
	 * @return true if filling was cancelled, false otherwise
	 */
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Checks if there was an error thrown when filling the report.
	 * 
	 * @return true if there was an error, false otherwise
	 */
	public synchronized boolean isError() {
		return error;
	}
}
