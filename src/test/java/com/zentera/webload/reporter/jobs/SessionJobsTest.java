/*
 * Runs session actions inside the workbench against the database. Sessions come from a Sessions
 * helper that adds them with a start some days in the past. Each test records what it creates in
 * added, and cleanup waits, closes editors and the project, and removes those sessions. Handlers
 * registered through Ui.onDialog drive the select, delete and maintenance dialogs.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.ApplicationWorkbenchAdvisor;
import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.session.DeleteSessionAction;
import com.zentera.webload.reporter.ui.actions.session.ImportSessionAction;
import com.zentera.webload.reporter.ui.actions.session.SelectSessionAction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Session jobs, run inside the started program.
 */
class SessionJobsTest {

	/**
	 * "Window Jobs " is 12 characters, so substring(12) leaves just the nanoTime digits, which the
	 * dialogs use as a search word.
	 */
	private final String name = "Window Jobs " + System.nanoTime();
	private final List<SessionData> added = new ArrayList<SessionData>();

	@AfterEach
	void cleanUp() throws Exception {
		Ui.waitFor(() -> false, 1500);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
		for (SessionData session : added) {
			Sessions.remove(session);
		}
	}

	@Test
	void importingASessionFileMakesItTheMainSession() throws Exception {
		// Sessions.file(name, 3) gives a session file to import; the action's import makes the
		// result the main session.
		ImportSessionAction action = new ImportSessionAction(Sessions.file(name, 3).getAbsolutePath());
		action.run();
		SessionData main = ServiceLocator.getModelServiceProvider().getMainSession();
		// Recorded before the assertions so cleanup removes the session even when they fail.
		added.add(main);
		assertTrue(action.isStatusOK());
		assertEquals(name, main.getName());
	}

	@Test
	void selectSessionFindsItByNameWordsAndTimeRange() throws Exception {
		SessionData session = Sessions.add(name, 10);
		added.add(session);
		List<Integer> rows = new ArrayList<Integer>();
		Ui.onDialog(shell -> {
			// The search field is the only Text without SWT.READ_ONLY; a KeyUp event is what makes
			// the dialog search.
			Text words = Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
			Table table = Ui.find(shell, Table.class, t -> true);
			Scale range = Ui.find(shell, Scale.class, s -> true);
			words.setText("nothing " + name.substring(12));
			Ui.fire(words, SWT.KeyUp);
			rows.add(table.getItemCount());
			range.setSelection(5); // last week: the session started ten days ago
			Ui.fire(range, SWT.Selection);
			rows.add(table.getItemCount());
			range.setSelection(4); // last month
			Ui.fire(range, SWT.Selection);
			rows.add(table.getItemCount());
			table.setSelection(0);
			Ui.fire(table, SWT.Selection);
			Ui.press(shell, "OK");
		});
		new SelectSessionAction().run(null);
		// One row by words alone, none for a ten-day-old session within the last week, and one
		// within the last month.
		assertEquals(Arrays.asList(1, 0, 1), rows);
		assertEquals(session, ServiceLocator.getModelServiceProvider().getMainSession());
	}

	@Test
	void deleteSessionsRemovesThemFromTheDatabase() throws Exception {
		SessionData session = Sessions.add(name, 1);
		added.add(session);
		List<Integer> rows = new ArrayList<Integer>();
		Ui.onDialog(shell -> {
			Text words = Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
			Scale range = Ui.find(shell, Scale.class, s -> true);
			words.setText("nothing " + name.substring(12));
			Ui.fire(words, SWT.KeyUp);
			range.setSelection(5); // last week: the session started a day ago
			Ui.fire(range, SWT.Selection);
			rows.add(Ui.find(shell, Table.class, t -> true).getItemCount());
			Ui.answerYes();
			Ui.press(shell, "Delete");
		});
		DeleteSessionAction action = new DeleteSessionAction();
		// The session is passed in as the delete list, and the delete dialog then finds one
		// matching row.
		action.setDeleteMaintenance(new ArrayList<SessionData>(List.of(session)));
		action.run();
		// Polls for up to 30 seconds until the session is gone; the checked exception is wrapped
		// because the condition cannot throw one.
		assertTrue(Ui.waitFor(() -> {
			try {
				return !Sessions.exists(session.getSessionId());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 30000));
		assertEquals(List.of(1), rows);
	}

	@Test
	void everyFifthStartOffersToDeleteSessionsOlderThanHalfAYear() throws Exception {
		// Started 200 days ago, which is more than half a year (about 182 days).
		SessionData old = Sessions.add(name, 200);
		added.add(old);
		// Turns the intro off and sets the maintenance counter to 4, so that this call counts as
		// the fifth start.
		Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_OPEN_INTRO", false);
		Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_MAINTENANCE", 4);
		List<String> offered = new ArrayList<String>();
		Ui.onDialog(offer -> {
			Ui.onDialog(delete -> {
				// Uses a table other than the first one the dialog's find returns, and records the
				// first column of each of its rows.
				Table selected = Ui.find(delete, Table.class, t -> t != Ui.find(delete, Table.class, u -> true));
				for (TableItem item : selected.getItems()) {
					offered.add(item.getText(0));
				}
				Ui.press(delete, "Cancel");
			});
			Ui.press(offer, "Yes");
		});
		// openWelcomeDialog is private, so it is called by reflection on a new advisor.
		Method startDialogs = ApplicationWorkbenchAdvisor.class.getDeclaredMethod("openWelcomeDialog");
		startDialogs.setAccessible(true);
		startDialogs.invoke(new ApplicationWorkbenchAdvisor());
		// Sets the counter back to 0 so later starts are not offered maintenance.
		Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_MAINTENANCE", 0);
		assertTrue(offered.contains(name), offered.toString());
		// The delete dialog was cancelled, so the old session must still exist.
		assertTrue(Sessions.exists(old.getSessionId()));
		assertFalse(offered.isEmpty());
	}

	/**
	 * The session dialogs' Browse hands the chosen file to this import; the File menu, the
	 * toolbar and the assistant hand it to the import action (above).
	 */
	@Test
	void importOfAChosenFileFromASessionDialog() throws Exception {
		// doImport returns the new session's id, which is used to read the session back from the
		// database.
		int id = ImportAdapter.doImport(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				Sessions.file(name, 2).getAbsolutePath());
		SessionData session = ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(id);
		added.add(session);
		assertEquals(name, session.getName());
	}
}
