/*
 * Drives the Help menu, the welcome prompt, the About dialog, log zipping and sending, the
 * assistant view and F1 context help through the program's own actions and widgets, inside the
 * running workbench. Each test triggers an action or an SWT event, answers any dialog it opens
 * with a handler registered beforehand, and checks preferences, files, view state or widget text
 * afterwards. The tests share the plugin preference store, so the intro preference is reset after
 * each one.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.ApplicationWorkbenchAdvisor;
import com.zentera.webload.reporter.ui.actions.file.SendLogAction;
import com.zentera.webload.reporter.ui.actions.help.CreateZippedLogsAction;
import com.zentera.webload.reporter.ui.actions.help.ShowAssistantAction;
import com.zentera.webload.reporter.ui.actions.intro.CloseWelcomeScreenAction;
import com.zentera.webload.reporter.ui.actions.intro.IntroHelpAction;
import com.zentera.webload.reporter.ui.actions.intro.OpenWelcomeScreenAction;
import com.zentera.webload.reporter.ui.actions.intro.SelectTemplateAction;
import com.zentera.webload.reporter.ui.views.assistant.AssistantView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Help menu, welcome and assistant jobs, run inside the started program.
 */
class HelpJobsTest {

	/**
	 * The plugin's preference store, read and written by several actions here; the tests check its
	 * values to see the effect of an action.
	 */
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	private static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Runs after every test, so a test that switches the welcome screen on does not leave it on
	 * for later tests or runs.
	 */
	@AfterEach
	void restore() {
		store.setValue("PREFERENCE_OPEN_INTRO", false);
	}

	@Test
	void welcomeDialogAtStartKeepsItsToggle() throws Exception {
		// With the intro preference on and the maintenance value at 0, the welcome prompt is set
		// up to be shown.
		store.setValue("PREFERENCE_OPEN_INTRO", true);
		store.setValue("PREFERENCE_MAINTENANCE", 0);
		List<String> seen = new ArrayList<String>();
		// The handler records every label of the Welcome dialog and answers No, which should
		// switch the intro preference off again.
		Ui.answerNextDialog("Welcome", shell -> {
			for (Label label : Ui.find(shell, Label.class)) {
				seen.add(label.getText());
			}
			Ui.press(shell, "No");
		});
		// what postStartup runs in window mode (other job tests leave command-line arguments behind)
		Method openWelcomeDialog = ApplicationWorkbenchAdvisor.class.getDeclaredMethod("openWelcomeDialog");
		// getDeclaredMethod also returns non-public methods, and setAccessible lets invoke call
		// the method from this test class.
		openWelcomeDialog.setAccessible(true);
		openWelcomeDialog.invoke(new ApplicationWorkbenchAdvisor());
		assertTrue(seen.contains("Welcome. Do you want to open the tutorial?"), seen.toString());
		assertFalse(store.getBoolean("PREFERENCE_OPEN_INTRO"));
	}

	@Test
	void introActionsOfTheHelpMenu() {
		// Open and Close are checked in pairs through the same preference: Open sets it true and
		// Close sets it false.
		new OpenWelcomeScreenAction(window()).run(null);
		assertTrue(store.getBoolean("PREFERENCE_OPEN_INTRO"));
		new CloseWelcomeScreenAction(window()).run(null);
		assertFalse(store.getBoolean("PREFERENCE_OPEN_INTRO"));
		new IntroHelpAction(window()).run(null);
		IWorkbenchPage page = window().getActivePage();
		// Activating the Project view first means the Gallery view being active afterwards can
		// only come from SelectTemplateAction.
		page.activate(page.findView("com.zentera.webload.reporter.views.ProjectView"));
		new SelectTemplateAction(window()).run(null);
		assertEquals("com.zentera.webload.reporter.views.GalleryView", page.getActivePart().getSite().getId());
	}

	@Test
	void aboutShowsTheProductNameAndVersion() {
		// Help > About: the menu item of the About action that ApplicationActionBarAdvisor registers
		MenuItem about = null;
		// Walks each top-level menu of the window's menu bar and looks for the item backed by the
		// About action's contribution.
		for (MenuItem menu : window().getShell().getMenuBar().getItems()) {
			// JFace menu managers fill their items when the menu is shown, so a Show event is sent
			// before the items are read and a Hide event after.
			menu.getMenu().notifyListeners(SWT.Show, new Event());
			for (MenuItem item : menu.getMenu().getItems()) {
				// The item data is the ActionContributionItem that created it, and its id is
				// compared with the workbench About action id.
				if (item.getData() instanceof ActionContributionItem
						&& ActionFactory.ABOUT.getId().equals(((ActionContributionItem) item.getData()).getId())) {
					about = item;
				}
			}
			menu.getMenu().notifyListeners(SWT.Hide, new Event());
		}
		// without a product name the item and its dialog are titled "About" only
		assertEquals("About Analytics", about.getText().replace("&", ""));
		List<String> seen = new ArrayList<String>();
		// The handler collects the text of every StyledText in the About dialog and closes it, so
		// the Selection event below returns.
		Ui.answerNextDialog("About Analytics", shell -> {
			Ui.find(shell, StyledText.class).forEach(text -> seen.add(text.getText()));
			shell.close();
		});
		about.notifyListeners(SWT.Selection, new Event());
		// Expects exactly one styled text holding the product name, a blank line and the bundle's
		// version.
		assertEquals(List.of("Analytics\n\nVersion: " + Activator.getDefault().getBundle().getVersion()), seen);
	}

	@Test
	void createZippedLogsHoldsTheLogAndTheGalleryVersion() throws Exception {
		// A fresh temporary file is the target path; the finally block removes it whether or not
		// the assertions pass.
		File zip = File.createTempFile("logs", ".zip");
		try {
			new CreateZippedLogsAction(new Shell(), zip.getAbsolutePath()).run(new NullProgressMonitor());
			List<String> names = new ArrayList<String>();
			try (ZipFile file = new ZipFile(zip)) {
				// Only entry names are compared, so the check does not depend on the log's
				// contents or the order of entries.
				Collections.list(file.entries()).forEach(entry -> names.add(entry.getName()));
			}
			assertTrue(names.contains("Gallery.xml"), names.toString());
			assertTrue(names.contains("analytics.log"), names.toString());
		} finally {
			zip.delete();
		}
	}

	@Test
	void sendLogsHandsTheZipToTheMailCommand() {
		List<String> seen = new ArrayList<String>();
		// If sending fails, the handler opens the details of the error dialog and collects the
		// lines of its list before closing it.
		Ui.answerNextDialog("Could not send the log files.", shell -> {
			Ui.press(shell, IDialogConstants.SHOW_DETAILS_LABEL);
			for (org.eclipse.swt.widgets.List details : Ui.find(shell, org.eclipse.swt.widgets.List.class)) {
				seen.addAll(List.of(details.getItems()));
			}
			shell.close();
		});
		File logs = new File(store.getString("ZIPPED_LOGS_LOCATION_PATH"));
		// The folder listing before the action lets the newly written zip be told apart from files
		// already present.
		List<String> before = List.of(logs.list());
		new SendLogAction().run();
		List<File> added = new ArrayList<File>();
		for (String name : logs.list()) {
			if (!before.contains(name)) {
				added.add(new File(logs, name));
			}
		}
		// The new files are deleted before the count is asserted, so they are removed even when
		// the assertion fails.
		added.forEach(File::delete);
		assertEquals(1, added.size());
		// the mail command is the desktop's: the warning's details name it when it is missing or fails
		assertTrue(seen.isEmpty() || seen.toString().contains("xdg-email"), seen.toString());
	}

	@Test
	void assistantViewFromTheHelpMenu() {
		ShowAssistantAction action = new ShowAssistantAction();
		// init must come before run, because the action is created without a window.
		action.init(window());
		action.run(null);
		IViewPart view = window().getActivePage().findView("com.zentera.webload.reporter.views.AssistantView");
		assertNotNull(view);
		assertTrue(view instanceof AssistantView);
		// Counts the image hyperlinks in the window that holds the view; the view is hidden again
		// afterwards so other tests start without it.
		List<ImageHyperlink> links = Ui.find(view.getSite().getShell(), ImageHyperlink.class);
		assertEquals(3, links.size());
		window().getActivePage().hideView(view);
	}

	@Test
	void f1OnTheGalleryShowsItsContextInTheHelpView() throws Exception {
		IWorkbenchPage page = window().getActivePage();
		IViewPart gallery = page.showView("com.zentera.webload.reporter.views.GalleryView");
		// The Gallery view's selection provider is a StructuredViewer, and its control is the
		// widget that receives the Help event.
		Control tree = ((StructuredViewer) gallery.getSite().getSelectionProvider()).getControl();
		// the help UI shows a window's context in the Help view when that window is the active shell
		window().getShell().forceActive();
		// Waits until the window really is the active shell, because forceActive may take effect
		// only after events are processed.
		Ui.waitFor(() -> tree.getDisplay().getActiveShell() == window().getShell(), "the window is active");
		tree.setFocus();
		// SWT.Help is the event F1 sends to the focused control, which is why the tree takes focus
		// first.
		tree.notifyListeners(SWT.Help, null);
		// the Help view writes the context's description into a form text (no getter: its model's text)
		Field model = FormText.class.getDeclaredField("model");
		model.setAccessible(true);
		try {
			Ui.waitFor(() -> Ui.find(window().getShell(), FormText.class).stream().anyMatch(text -> {
				try {
					Object m = model.get(text);
					return String.valueOf(m.getClass().getMethod("getAccessibleText").invoke(m)).contains("Gallery view.");
				} catch (ReflectiveOperationException e) {
					// A reflection failure is rethrown as an AssertionError, because the lambda
					// cannot throw checked exceptions.
					throw new AssertionError(e);
				}
			}), "the Help view shows the Gallery_view context");
		} finally {
			// The Help view is hidden in the finally block, so a failed wait does not leave it
			// open for later tests.
			IViewPart help = page.findView("org.eclipse.help.ui.HelpView");
			if (help != null) {
				page.hideView(help);
			}
		}
	}
}
