/*
 * Gives static, process-wide access to one instance each of the model, database and UI service
 * providers, plus a clipboard that is built on first request. start starts the database, model and
 * UI providers in that order, and stop stops the database and model providers and returns the
 * model provider's result. It also stores the log directory, normalized so that it ends with the
 * platform separator.
 */
package com.zentera.webload.reporter.services;

import com.zentera.webload.reporter.model.ObjectClipboard;
import com.zentera.webload.reporter.services.exceptions.ServiceStartException;

import java.io.File;

public class ServiceLocator {

	private static ModelServiceProvider modelServiceProvider = new ModelServiceProvider();
	private static DatabaseServiceProvider databaseServiceProvider = new DatabaseServiceProvider();
	private static UIServiceProvider uiServiceProvider = new UIServiceProvider();
	/**
	 * Left null until getObjectClipboard is first called; the check-then-create there has no
	 * locking.
	 */
	private static ObjectClipboard objectClipboard;

	private static String logLocation;

	public static DatabaseServiceProvider getDatabaseServiceProvider() {
		return databaseServiceProvider;
	}

	public static ModelServiceProvider getModelServiceProvider() {
		return modelServiceProvider;
	}

	public static UIServiceProvider getUIServiceProvider() {
		return uiServiceProvider;
	}

	public static ObjectClipboard getObjectClipboard() {
		if (objectClipboard == null) {
			objectClipboard = new ObjectClipboard();
		}
		return objectClipboard;
	}

	/**
	 * The database starts first; its connection errors are only shown, so the model and UI
	 * providers start even when it fails to connect.
	 */
	public static void start() {
		databaseServiceProvider.start();
		modelServiceProvider.start();
		uiServiceProvider.start();
	}

	public static boolean stop() throws ServiceStartException {
		databaseServiceProvider.stop();
		// The result comes from ModelServiceProvider.stop, which closes the project report, after
		// the database connection is closed.
		return modelServiceProvider.stop();
	}

	public static void setLogLocation(String logLocation) {
		ServiceLocator.logLocation = logLocation;
		// Appends the file separator so file names can be concatenated directly, e.g. "/logs"
		// becomes "/logs/". A null argument throws NullPointerException.
		if (!ServiceLocator.logLocation.endsWith(File.separator)) {
			ServiceLocator.logLocation = ServiceLocator.logLocation + File.separatorChar;
		}
	}

	public static String getLogLocation() {
		return logLocation;
	}

}
