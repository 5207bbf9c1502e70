/*
 * Startup configuration for the reporter plug-in: it reads values from the plug-in preference
 * store, builds the objects they describe and registers them with the ServiceLocator providers.
 * configure() runs its steps in a fixed order: instance path and logging first, then the
 * WLAnalyticsPrefs.xml load, recent-report history, export settings, database and template
 * parameters. configureGalleries is called on its own; it compares the installed gallery's
 * Gallery.xml with one beside the gallery folder and may back up and replace the gallery from a
 * zip, asking the user unless in command mode. instanceDirectoryPath is static state set by
 * initializeConfigurationDetails and read during gallery extraction, so that method must run
 * first.
 */
package com.zentera.webload.reporter;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.database.Database;
import com.zentera.webload.reporter.model.TemplateParameters;
import com.zentera.webload.reporter.model.VersionDetails;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.preferences.PreferenceListener;
import com.zentera.webload.reporter.preferences.WlAnalyticsPrefs;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.services.exceptions.ServiceConfigurationException;
import com.zentera.webload.reporter.ui.dialogs.GalleryReplaceDialog;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configures the service provider.
 */
public class Configurator {

	/**
	 * Parent directory of the workspace instance location; null until
	 * initializeConfigurationDetails runs, and replaceToZipGallery passes it to
	 * ZipUtils.extractGallery.
	 */
	private static String instanceDirectoryPath;
	private static Logger logger = LoggerFactory.getLogger(Configurator.class);

	/**
	 * Configures the service provider classes.
	 * 
	 * @throws ServiceConfigurationException
	 *             if cannot configure the services
	 */
	public static void configure() throws ServiceConfigurationException {
		// Must come first because it sets instanceDirectoryPath and configures logging;
		// loadDatabaseConfiguration precedes configureDatabase, which reads the DATABASE_*
		// preferences.
		initializeConfigurationDetails();
		loadDatabaseConfiguration();
		configureRecentReports();
		configurePublishReports();
		configureDatabase();
		configureParameters();
	}

	/**
	 * Configures the publish reports details.
	 */
	private static void configurePublishReports() {

		// Set through static setters on AbstractExportAction, so the output path and
		// external-viewer flag apply class-wide rather than to one action instance.
		String publishDirectory = Activator.getDefault().getPreferenceStore()
				.getString("OUTPUT_PATH");
		AbstractExportAction.setFilterPath(publishDirectory);

		Boolean openExternalViewer = Activator.getDefault()
				.getPreferenceStore()
				.getBoolean("EXTERNAL_VIEWER");
		AbstractExportAction.setOpenExternalViewer(openExternalViewer);
	}

	/**
	 * Configures the recent reports.
	 * 
	 * @throws ServiceConfigurationException
	 *             if cannot configure recent reports
	 */
	public static void configureRecentReports()
			throws ServiceConfigurationException {
		File stateDirectory = Activator.getDefault().getStateLocation()
				.toFile();
		int numberOfRecentReports = Activator.getDefault().getPreferenceStore()
				.getInt("NUMBER_OF_RECENT_REPORTS");
		// The history is kept as recent.projects in the plug-in state location, and its size comes
		// from NUMBER_OF_RECENT_REPORTS before any save.
		File reportHistoryFile = new File(stateDirectory, "recent.projects");
		RecentHistoryHolder recentReportsHistory = new RecentHistoryHolder(
				reportHistoryFile);
		recentReportsHistory.changeSize(numberOfRecentReports);

		/*
		 * in case the file is not exist, we'll create it.
		 */
		if (!reportHistoryFile.exists()) {
			// Writes the file once so that later loads and saves find it in place.
			recentReportsHistory.save();
		}

		ServiceLocator.getModelServiceProvider().setRecentReportsHistory(
				recentReportsHistory);
	}

	/**
	 * Configures the database details.
	 */
	public static void configureDatabase() {
		/*
		 * read the database details
		 */
		String databaseName = Activator.getDefault().getPreferenceStore()
				.getString("DATABASE_NAME");
		String databaseHost = Activator.getDefault().getPreferenceStore()
				.getString("DATABASE_HOST");
		String databasePort = Activator.getDefault().getPreferenceStore()
				.getString("DATABASE_PORT");
		String databaseUsername = Activator.getDefault().getPreferenceStore()
				.getString("DATABASE_USERNAME");
		String databasePassword = Activator.getDefault().getPreferenceStore()
				.getString("DATABASE_PASSWORD");
		// The driver is fixed to PostgreSQL; only host, port, name, credentials and the connection
		// limit come from preferences.
		String databaseDriver = "org.postgresql.Driver";
		int maxConnections = Activator.getDefault().getPreferenceStore()
				.getInt("DATABASE_CONNECTIONS");

		Database database = new Database(databaseDriver, databaseHost,
				databasePort, databaseName, databaseUsername, databasePassword,
				maxConnections);

		ServiceLocator.getDatabaseServiceProvider().setDatabase(database);
	}

	/**
	 * Loads the database configuration to preference store from the
	 * WLAnalyticsPrefs.xml .
	 */
	public static void loadDatabaseConfiguration() {
		WlAnalyticsPrefs wlAnalyticsPrefs = new WlAnalyticsPrefs();
		// Each failure is shown to the user and swallowed, so configure() carries on with whatever
		// the preference store already holds. The specific catches must come before the general
		// Exception catch.
		try {
			wlAnalyticsPrefs.loadFromPrefs();
		} catch (LoadException e) {
			MessageUtils
					.showError(
							NLS.bind(Messages.Configurator_WrongFormat,
									"WLAnalyticsPrefs.xml"), e);
		} catch (FileNotFoundException e) {
			MessageUtils.showError(NLS.bind(Messages.Configurator_IsMissing,
					"WLAnalyticsPrefs.xml"), e);
		} catch (Exception e) {
			MessageUtils
					.showError(
							NLS.bind(Messages.Configurator_CanntRead,
									"WLAnalyticsPrefs.xml"), e);
		}

	}

	/**
	 * Set gallery version
	 */
	private static void setGalleryVersion(File galleryVersionFile,
			String galleryPath) {

		// The zip-side Gallery.xml sits in the parent of the gallery folder, e.g. galleryPath
		// /x/Gallery gives /x/Gallery.xml; if it is absent no update is pending and nothing
		// changes.
		File galleryPathFile = new File(galleryPath);
		File zipVersionFile = new File(galleryPathFile.getParentFile(),
				"Gallery.xml");

		if (!zipVersionFile.exists()) {
			return;
		}
		logger.info("Gallery.xml found at " + zipVersionFile.getAbsolutePath());

		// With no installed version file, the zip gallery is extracted without asking, keeping the
		// old folder as a backup.
		if (!galleryVersionFile.exists()) {
			logger.info("Gallery or gallery version file (gallery.xml) not exist .Extract zip Gallery.");
			replaceToZipGallery(zipVersionFile, true, galleryPath);
			return;
		}

		VersionDetails galleryVersionDetails = new VersionDetails();

		try {
			galleryVersionDetails.load(galleryVersionFile);
		} catch (LoadException e) {
			logger.error(
					"Couldn't load gallery Version XML File from exist Gallery ."
							+ "Replace the exist gallery to zip Gallery", e);
			replaceToZipGallery(zipVersionFile, true, galleryPath);
			return;
		}

		// The installed format number must equal one of Constants.GalleryFormatSupported;
		// otherwise the gallery is replaced without asking, with backup.
		boolean formatSupported = false;
		for (Integer supportedFormat : Constants.GalleryFormatSupported) {
			if (supportedFormat.equals(galleryVersionDetails
					.getFormatVersionNumber())) {
				formatSupported = true;
				break;
			}
		}
		if (!formatSupported) {
			logger.info("Exist Gallery not supported .Replace the exist gallery from zip.");
			replaceToZipGallery(zipVersionFile, true, galleryPath);
		} else {
			VersionDetails zipVersionDetails = new VersionDetails();
			try {
				zipVersionDetails.load(zipVersionFile);
			} catch (LoadException e) {
				logger.error(
						"Couldn't load gallery Version XML File of zip gallery ."
								+ "Keep the exist gallery.", e);
				return;
			}
			// Only a strictly newer zip version acts: zip 5 over installed 4 prompts, while 4 over
			// 4 leaves both the gallery and the zip Gallery.xml untouched.
			if (zipVersionDetails.getVersionNumber() > galleryVersionDetails
					.getVersionNumber()) {
				// Reuses the workbench display when it runs; otherwise one is created here and
				// disposed once the decision is made.
				Display display = null;
				if (PlatformUI.isWorkbenchRunning()) {
					display = PlatformUI.getWorkbench().getDisplay();
				} else {
					display = PlatformUI.createDisplay();
				}
				Shell shell = new Shell(display);

				// Command mode replaces the gallery without a dialog and always keeps the backup.
				if (Activator.getDefault().isCmdMode()) {
					replaceToZipGallery(zipVersionFile, true, galleryPath);
					logger.warn("Found new gallery. Replace Gallery to new  version .Ziped old gallery to: "
							+ galleryPath);
				} else {
					GalleryReplaceDialog galleryReplaceDialog = new GalleryReplaceDialog(
							shell, zipVersionDetails, galleryVersionDetails);
					int result = galleryReplaceDialog.open();

					// A non-zero dialog result or remind-me-later keeps the gallery and leaves the
					// zip Gallery.xml in place, so the same question comes back on the next call.
					if (result != 0 || galleryReplaceDialog.isRemindMeLater()) {
						logger.info("Replace Gallery to new zip version"
								+ " - User selected :"
								+ "Remind me later.(For now keep the existing gallery)");
					} else {
						if (!galleryReplaceDialog.isUseNewGallery()) {
							// Deleting the zip Gallery.xml declines this update for good: later
							// calls return at the existence check.
							zipVersionFile.delete();
							logger.info("Keep the existing gallery");
						} else {
							replaceToZipGallery(zipVersionFile,
									galleryReplaceDialog.isBackUpFirst(),
									galleryPath);
						}
					}
				}
				if (!PlatformUI.isWorkbenchRunning()) {
					display.dispose();
				}
			}

		}

	}

	/**
	 * Renames the gallery to the first free galleryPath_bakN, extracts the zip gallery, deletes
	 * the backup unless backUpFirst, and finally deletes the zip Gallery.xml so the update is not
	 * offered again. Example: with Gallery_bak1 and Gallery_bak2 present the backup becomes
	 * Gallery_bak3.
	 */
	private static void replaceToZipGallery(File zipVersionFile,
			boolean backUpFirst, String galleryPath) {
		File galleryFolder = new File(galleryPath);
		int bakNumber = 1;
		File bakGallery = null;
		if (galleryFolder.exists()) {
			while (new File(galleryPath + "_bak" + bakNumber).exists()) {
				++bakNumber;
			}
			bakGallery = new File(galleryPath + "_bak" + bakNumber);
			// A failed rename stops here, before extraction could write over the existing folder.
			if (!galleryFolder.renameTo(bakGallery)) {
				logger.error("Error when trying to rename Gallery to Gallery.bak."
						+ "Stop zip Gallery extract ");
				return;
			}
		}
		try {
			ZipUtils.extractGallery(getInstanceDirectoryPath(), galleryPath);
		} catch (Exception e) {
			MessageUtils.showError(Messages.Configurator_9, e);
			// Returning here keeps both the backup and the zip Gallery.xml, so the update is tried
			// again on the next call.
			return;
		}
		if (bakGallery != null && bakGallery.exists() && !backUpFirst) {
			try {
				FileUtils.forceDelete(bakGallery);
			} catch (IOException e) {
				MessageUtils
						.showError(
								"Error when trying to delete old Gallery.Old Gallery name : "
										+ bakGallery, e);

			}
		}
		zipVersionFile.delete();
	}

	/**
	 * Configures the template gallery details.
	 */
	public static void configureGalleries() {

		String galleryPath = Activator.getDefault().getPreferenceStore()
				.getString("GALLERY_PATH");

		// The installed version file lives inside the gallery folder, unlike the zip one, which
		// sits beside it.
		File galleryVersionFile = new File(galleryPath, "Gallery.xml");
		setGalleryVersion(galleryVersionFile, galleryPath);

		File galleryFolder = new File(galleryPath);

		TemplateGallery gallery = ServiceLocator.getModelServiceProvider()
				.getGallery();

		// The first call creates and registers the gallery; later calls repoint the registered
		// instance, so holders of that object see the new directory.
		if (gallery == null) {
			gallery = new TemplateGallery(galleryFolder);
			ServiceLocator.getModelServiceProvider().setGallery(gallery);
		} else {
			gallery.setDirectory(galleryFolder);
		}
	}

	/**
	 * Configures the template parameters details.
	 */
	public static void configureParameters() {
		String reportParametersString = Activator.getDefault()
				.getPreferenceStore()
				.getString("REPORT_PARAMETERS");

		List<Parameter> parameters;
		// Fallback chain: parse REPORT_PARAMETERS, on failure warn and use the defaults, and if
		// those fail too use an immutable empty list, so setConfiguredParameters always receives a
		// non-null list.
		try {
			parameters = TemplateParameters.getInstance().getParametersArray(
					reportParametersString);
		} catch (LoadException e) {
			Logger log = LoggerFactory.getLogger(Configurator.class);
			log.debug("Error parameters string:\n{}", reportParametersString);

			MessageUtils.showWarning(
					Messages.Configurator_ErrorGettingParameters, e);
			try {
				parameters = TemplateParameters.getInstance()
						.getDefaultParameters();
			} catch (LoadException e1) {
				MessageUtils.showError(
						Messages.Configurator_ErrorGettingDefaultParameters, e1);
				parameters = Collections.emptyList();
			}
		}

		ServiceLocator.getModelServiceProvider().setConfiguredParameters(
				parameters);
	}

	/**
	 * Initialize all application configuration details.
	 */
	public static void initializeConfigurationDetails() {
		// initialize instance path
		instanceDirectoryPath = new File(Platform.getInstanceLocation()
				.getURL().getPath()).getParent();

		// initialize the reporter logs path location
		String logLocation = Activator.getDefault().getPreferenceStore()
				.getString("ZIPPED_LOGS_LOCATION_PATH");
		// Must be set before configureLogger, which copies it into the log_path system property.
		ServiceLocator.setLogLocation(logLocation);

		configureLogger(false);

		/*
		 * finally, after the logger initialized, print the version.
		 */
		logger.info("Analytics version : "
				+ Activator.getDefault().getBundle().getHeaders()
						.get("Bundle-Version"));

		// listen to preference changes
		Activator.getDefault().getPreferenceStore()
				.addPropertyChangeListener(new PreferenceListener());

		/*
		 * The chart toolbar is disabled on these operating systems.
		 */
		String os_name = System.getProperty("os.name");
		// Exact os.name matches only; other Windows versions keep the toolbar setting they already
		// have.
		if (os_name.equals("Windows 2000") || os_name.equals("Windows 98")
				|| os_name.equals("Windows 95")) {
			ServiceLocator.getUIServiceProvider().setOsSupportChartToolbar(
					false);
		}

	}

	/**
	 * Sets the log_level and log_path system properties, then resets logback and reruns its
	 * auto-configuration so the configuration it loads sees them; isCmdHelp forces INFO and
	 * ignores LOGGER_SEVERITY. It can be called again to reapply settings.
	 */
	public static void configureLogger(boolean isCmdHelp) {
		/*
		 * Configure the logger
		 */
		String severityString = Activator.getDefault().getPreferenceStore()
				.getString("LOGGER_SEVERITY");
		if (isCmdHelp) {
			System.setProperty("log_level", "INFO");
		} else {
			System.setProperty("log_level", severityString);
		}
		System.setProperty("log_path", ServiceLocator.getLogLocation());
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		ContextInitializer ci = new ContextInitializer(lc);
		// reset drops the current appenders and loggers before autoConfig rebuilds them, which is
		// why the properties are set first.
		lc.reset();
		try {
			ci.autoConfig();
		} catch (JoranException e) {
			// StatusPrinter will handle this
			e.printStackTrace();
		}
		StatusPrinter.printInCaseOfErrorsOrWarnings(lc);
	}

	public static String getInstanceDirectoryPath() {
		return instanceDirectoryPath;
	}

	/**
	 * Get a path for an executable full path file or just name of the file. If
	 * a full path to a file was inserted this method will validate its
	 * existence and return it otherwise search for the file in the
	 * installation folder. If the file was not found the method will throw the
	 * exception {@link FileNotFoundException}
	 * 
	 * @param executableName
	 *            executable name or full path file.
	 * 
	 * @return the file path if the executable was found.
	 * @throws FileNotFoundException
	 *             if the executable was not found.
	 */
	public static String getExecutable(String executableName)
			throws FileNotFoundException {
		// if a file full path was received.
		File executableFullFile = new File(executableName);
		// An existing path, absolute or relative to the working directory, is returned as an
		// absolute path; otherwise the name is resolved under the install location, e.g. tool.exe
		// becomes <install>/tool.exe, and a missing file there throws.
		if (executableFullFile.exists()) {
			return executableFullFile.getAbsolutePath();
		}
		// if just the file name was inserted.
		executableFullFile = new File(Platform.getInstallLocation().getURL()
				.getPath(), executableName);
		if (!executableFullFile.exists()) {
			throw new FileNotFoundException("Could not find file:"
					+ executableFullFile);
		}
		return executableFullFile.getAbsolutePath();

	}
}
