/*
 * Exercises the Analytics preference page and the database settings file from inside the running
 * program. The first test edits the page through its widgets, presses its buttons, and checks the
 * preference store, the logback root level and the recent-reports listener; the second round-trips
 * the database name through WLAnalyticsPrefs.xml and reconfigures the database. Changed keys and
 * the file are restored after each test.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.preferences.WlAnalyticsPrefs;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.file.PreferencesAction;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * Preference jobs, run inside the started program: the Analytics page of Window > Preferences and
 * what the program applies at once, and the database settings of WLAnalyticsPrefs.xml.
 */
class PreferenceJobsTest {

	/**
	 * Shared by both tests, which read and set keys in it directly and through the preference
	 * page.
	 */
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	/**
	 * Resets the two keys the page test changes, so later tests see their default values.
	 */
	@AfterEach
	void restoreDefaults() {
		for (String key : new String[] { "DEFAULT_PORTFOLIO", "LOGGER_SEVERITY" }) {
			store.setToDefault(key);
		}
	}

	/**
	 * Reads the level from logback's root logger, which requires logback to be the SLF4J binding
	 * in use.
	 */
	private static Level rootLevel() {
		return ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel();
	}

	@Test
	void preferencePageStoresAndAppliesAtOnceAndRestoresDefaults() {
		List<Object> recentChanges = new ArrayList<Object>();
		// Each event from the recent-reports history is recorded, so the number of recorded events
		// shows how many times the page changed it.
		ServiceLocator.getModelServiceProvider().getRecentReportsHistory()
				.registerRecentListener(event -> recentChanges.add(event.getPropertyName()));
		String recent = store.getString("NUMBER_OF_RECENT_REPORTS");
		Ui.answerNextDialog("Preferences", shell -> {
			// The recent-reports field is found by its current value, because the page's text
			// fields carry no other distinguishing mark here.
			for (Text text : Ui.find(shell, Text.class)) {
				if (text.getText().equals(recent)) {
					text.setText("7");
				}
			}
			// The portfolio combo is the third combo of the dialog; select does not fire a
			// Selection event in SWT, so the event is sent by hand.
			Combo portfolio = Ui.find(shell, Combo.class).get(2);
			portfolio.select(0);
			portfolio.notifyListeners(SWT.Selection, null);
			Ui.press(shell, "DEBUG");
			Ui.press(shell, "Apply and Close");
		});
		new PreferencesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
		assertEquals(7, store.getInt("NUMBER_OF_RECENT_REPORTS"));
		assertEquals(Messages.ReporterPreferencePage_UsePortfolioNone, store.getString("DEFAULT_PORTFOLIO"));
		assertEquals(Level.DEBUG, rootLevel());
		// One event after the first Apply and Close, and a second after restoring defaults, which
		// changes the count from 7 back to 20.
		assertEquals(1, recentChanges.size());

		Ui.answerNextDialog("Preferences", shell -> {
			Ui.press(shell, "Restore Defaults");
			Ui.press(shell, "Apply and Close");
		});
		new PreferencesAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
		assertEquals(20, store.getInt("NUMBER_OF_RECENT_REPORTS"));
		// Restoring defaults also puts the logger severity back, which shows up at once as INFO on
		// the root logger.
		assertEquals(Level.INFO, rootLevel());
		assertEquals(2, recentChanges.size());
	}

	@Test
	void databaseSettingsComeFromWlAnalyticsPrefs() throws Exception {
		File prefs = new File(Configurator.getInstanceDirectoryPath(), "WLAnalyticsPrefs.xml");
		// The file's text is kept so the finally block can write it back unchanged.
		String saved = Files.readString(prefs.toPath());
		try {
			store.setValue("DATABASE_NAME", "nosuchdatabase");
			// storeToPrefs writes the current store value to the file; changing the store and then
			// loading must bring the written value back.
			new WlAnalyticsPrefs().storeToPrefs();
			store.setValue("DATABASE_NAME", "zentera");
			new WlAnalyticsPrefs().loadFromPrefs();
			assertEquals("nosuchdatabase", store.getString("DATABASE_NAME"));

			// Inserts a DATABASE_NAME entry as the first property, so the reload below configures
			// the database with that name.
			Files.writeString(prefs.toPath(), saved.replace("<properties>",
					"<properties><entry key=\"DATABASE_NAME\">zentera</entry>"));
			Configurator.loadDatabaseConfiguration();
			Configurator.configureDatabase();
			// A search with all criteria null must return a result, which requires the
			// reconfigured database to be reachable.
			assertNotNull(ServiceLocator.getDatabaseServiceProvider().getDatabase().findSessions(
					new com.zentera.webload.reporter.database.SearchCriteria(null, null, null)));
		} finally {
			Files.writeString(prefs.toPath(), saved);
			store.setToDefault("DATABASE_NAME");
		}
	}
}
