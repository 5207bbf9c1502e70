package com.zentera.webload.reporter.services;

import com.zentera.webload.reporter.Activator;

import org.eclipse.jface.action.IStatusLineManager;

public class UIServiceProvider {

	private IStatusLineManager statusLine;

	/**
	 * Public field, also reachable through the getter and setter; start overwrites any earlier
	 * value.
	 */
	public String reportsPath;

	private boolean isChartToolbarSupported = true;

	/**
	 * Default constructor
	 */
	public UIServiceProvider() {
	}

	/**
	 * Reads the reports path from the preference store.
	 */
	public void start() {
		// Throws if the plug-in Activator has not been started.
		this.reportsPath = Activator
				.getDefault().getPreferenceStore().getString("REPORT_LOCATION_PATH");
	}

	/**
	 * Sets the global status line manager
	 */
	public void setStatusLineManager(IStatusLineManager statusLine) {
		this.statusLine = statusLine;
	}

	/**
	 * Returns the global status line manager
	 */
	public IStatusLineManager getStatusLine() {
		return this.statusLine;
	}

	public String getReportsPath() {
		return reportsPath;
	}

	public void setReportsPath(String reportsPath) {
		this.reportsPath = reportsPath;
	}

	public void setOsSupportChartToolbar(boolean isChartToolbarSupported) {
		this.isChartToolbarSupported = isChartToolbarSupported;
	}

	public boolean isChartToolbarSupported() {
		return isChartToolbarSupported;
	}

}
