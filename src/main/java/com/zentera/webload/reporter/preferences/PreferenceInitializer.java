/*
 * Writes the plug-in's default preference values into the default scope. Some of those values are
 * folder paths, and computing them creates the folders on disk. Report and output folders sit
 * under the user's personal folder, while gallery and log folders sit under the instance
 * directory. The report parameters are read last, and if reading them fails, an error is shown and
 * the defaults already written are kept.
 */
package com.zentera.webload.reporter.preferences;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.enums.LoggerSevirety;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.TemplateParameters;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.osgi.service.prefs.Preferences;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{
	private Logger log = LoggerFactory.getLogger(PreferenceInitializer.class);

	private static final String defaultMyDocument = "My Documents";

	@Override
	public void initializeDefaultPreferences()
	{
		// Defaults are stored under the bundle's symbolic name, so they go into this plug-in's own
		// node.
		String qualifier = Activator.getDefault().getBundle().getSymbolicName();
		Preferences node = new DefaultScope().getNode(qualifier);

		File instanceFolder = new File(Configurator.getInstanceDirectoryPath());

		// Unlike the other paths, the gallery folder is only computed and is not created here.
		node.put("GALLERY_PATH",
				new File(instanceFolder, "Gallery").getAbsolutePath());

		// If the folder cannot be created, createOrGetFolder returns an empty path, which becomes
		// the default.
		node.put("ZIPPED_LOGS_LOCATION_PATH",
				createOrGetFolder(instanceFolder, "Log"));

		File myDocument = getCurrentUserPersonalFolderPath();
		// The WebLOAD folder itself is made implicitly when mkdirs creates the subfolders below
		// it.
		File webloadFolder = new File(myDocument, "WebLOAD");
		node.put("REPORT_LOCATION_PATH",
				createOrGetFolder(webloadFolder, "Reports"));

		node.put("OUTPUT_PATH",
				createOrGetFolder(webloadFolder, "Published Reports"));

		node.put("MASTER_TEMPLATE",
				"Raw");
		node.put("MASTER_TEMPLATE_PROJECT", "WebLOAD");

		node.putInt("NUMBER_OF_RECENT_REPORTS", 20);

		// The enum is stored by name, so readers must convert it back with OutputFormat.valueOf.
		node.put("OUTPUT_FORMAT", OutputFormat.DOC.name());
		node.putBoolean("EXTERNAL_VIEWER", true);

		node.put("DEFAULT_PORTFOLIO", "Summary Portfolio");

		// The five string database keys here are the same ones WlAnalyticsPrefs writes to its XML
		// file; DATABASE_CONNECTIONS is not among them.
		node.put("DATABASE_HOST", "localhost");
		node.put("DATABASE_PORT", "5432");
		node.put("DATABASE_NAME", "zentera");
		node.put("DATABASE_USERNAME", "reporter");
		node.put("DATABASE_PASSWORD", "reporter");
		node.putInt("DATABASE_CONNECTIONS", 10);

		node.put("LOGGER_SEVERITY", LoggerSevirety.INFO.name());
		node.putBoolean("PREFERENCE_OPEN_INTRO", true);
		node.putBoolean("PREFERENCE_OPEN_ASSISTANT", true);

		node.putInt("PREFERENCE_MAINTENANCE", 1);


		// This step comes last, so a LoadException leaves only REPORT_PARAMETERS without a
		// default.
		try {
			String defaultParametersString;
			defaultParametersString = TemplateParameters.getInstance()
					.getDefualtParametersString();
			node.put("REPORT_PARAMETERS", defaultParametersString);

		} catch (LoadException e) {
			MessageUtils.showError("Could not read default parameters", e);
		}
	}

	/**
	 * Falls back in three steps: with no user.home, the install location path is used; otherwise
	 * "My Documents" under home is used if it exists, and home itself if not. For a home of
	 * /home/u without that folder, reports then go to /home/u/WebLOAD/Reports.
	 */
	private File getCurrentUserPersonalFolderPath()
	{
		String user_home = System.getProperty("user.home");
		if (user_home == null) {
			return new File(Platform.getInstallLocation().getURL().getPath());
		}

		File personalFolder = new File(user_home, defaultMyDocument);
		if (personalFolder.exists()) {
			return personalFolder;
		}
		return new File(user_home);
	}

	/**
	 * Returns the absolute path whether the folder existed or was just created, and mkdirs also
	 * creates any missing parents.
	 */
	private String createOrGetFolder(File parent, String name)
	{
		File folder = new File(parent, name);
		if (!folder.exists()) {
			log.debug("Creating folder {}", folder);
			if (!folder.mkdirs()) {
				log.error("Cannot create folder {}", folder);
				return "";
			}
		}

		return folder.getAbsolutePath();
	}
}
