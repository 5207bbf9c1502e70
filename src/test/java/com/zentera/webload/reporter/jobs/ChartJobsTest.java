/*
 * UI tests, run inside the running workbench, that drive project and gallery actions on a report
 * opened from the shipped Session Statistics template. Before each test, openReport adds a fresh
 * session, makes it main and waits for the single editor. Afterwards, cleanUp closes leftover
 * dialogs, editors and the project, deletes the gallery folders named after the test, reloads the
 * gallery and removes the session. Dialogs are handled by answer, which must be scheduled before
 * the action that opens the dialog, because that action does not return until its dialog closes.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.file.SaveAsTemplateAction;
import com.zentera.webload.reporter.ui.actions.gallery.ReloadGalleryAction;
import com.zentera.webload.reporter.ui.actions.project.DeleteSubReportAction;
import com.zentera.webload.reporter.ui.actions.project.EditSubReportAction;
import com.zentera.webload.reporter.ui.actions.project.SettingsProjectAction;
import com.zentera.webload.reporter.ui.dnd.TemplateTreeDropAdapter;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs on a report of the shipped Session Statistics template: project settings, edit and delete
 * from the Project view, Save as Template; and a move in the gallery tree.
 */
class ChartJobsTest {

	/**
	 * The nanoTime suffix makes the name unique for each test instance, so cleanUp can delete just
	 * the gallery folders whose names start with it.
	 */
	private final String name = "Chart Jobs " + System.nanoTime();
	private SessionData session;
	private ReportEditor editor;

	@BeforeEach
	void openReport() throws Exception {
		session = Sessions.add(name, 1);
		ServiceLocator.getModelServiceProvider().setMainSession(session);
		TemplateUtils.setSessionSelected(true);
		TemplateUtils.openReportEditor((Template) gallery().findGalleryElementByName("Session Statistics",
				Template.class, false));
		// The editor is not taken as open at once: the page is polled for up to 30 s until exactly
		// one editor reference exists.
		assertTrue(Ui.waitFor(() -> page().getEditorReferences().length == 1, 30000));
		// getEditor(true) restores the editor part if the reference has not created it yet.
		editor = (ReportEditor) page().getEditorReferences()[0].getEditor(true);
	}

	@AfterEach
	void cleanUp() throws Exception {
		// The condition never holds, so this waits out the full second, giving pending UI work
		// such as answer's timer time to finish before teardown.
		Ui.waitFor(() -> false, 1000);
		closeDialogs();
		page().closeAllEditors(false);
		project().closeProject();
		// Both the top Templates category and its Statistics subcategory are scanned, and only
		// entries whose names start with this test's unique name are deleted.
		for (String category : new String[] { "Templates", "Templates/Statistics" }) {
			for (File file : new File(gallery().getDirectory(), category).listFiles()) {
				if (file.getName().startsWith(name)) {
					FileUtils.deleteDirectory(file);
				}
			}
		}
		// The reload is run after the folders are deleted, so the gallery the next test sees
		// matches the directories on disk.
		new ReloadGalleryAction().run();
		Sessions.remove(session);
	}

	/** Closes every dialog still showing, so a failed step cannot catch the next test's steps. */
	private static void closeDialogs() {
		Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		for (Shell shell : Display.getCurrent().getShells()) {
			// The workbench window's shell is skipped; only other shells that are still visible
			// are closed.
			if (shell != window && shell.isVisible()) {
				shell.close();
			}
		}
	}

	/**
	 * Runs the step on the next dialog with the title (not on any other shell that shows) and closes
	 * that dialog afterwards, even if the step fails.
	 */
	private static void answer(String title, Consumer<Shell> step) {
		// The deadline is fixed when answer is called, so polling gives up 30 s later if no shell
		// with the title ever shows.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		// The check runs on a 300 ms UI timer rather than inline, because the caller next starts
		// an action whose dialog blocks it; SWT timers still fire inside the dialog's event loop.
		display.timerExec(300, new Runnable() {
			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					// Matching the exact title keeps the step away from any other shell, such as
					// an error box, that shows first.
					if (shell.isVisible() && title.equals(shell.getText())) {
						try {
							step.accept(shell);
						} finally {
							// The step may already have closed the dialog, for example by pressing
							// OK, so close is called only on a shell that is not yet disposed.
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						// The first matching dialog ends polling; the timer is not set again.
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					// Rescheduling the same Runnable keeps polling until the deadline passes.
					display.timerExec(300, this);
				}
			}
		});
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static ProjectReport project() {
		return ServiceLocator.getModelServiceProvider().getProjectModel();
	}

	private static TemplateGallery gallery() {
		return ServiceLocator.getModelServiceProvider().getGallery();
	}

	/** The Project view's tree viewer, with the report editor selected. */
	private TreeViewer projectTree() throws Exception {
		// showView opens the Project view if needed, and its selection provider is the tree viewer
		// whose context menu the tests use.
		TreeViewer viewer = (TreeViewer) page().showView("com.zentera.webload.reporter.views.ProjectView").getSite()
				.getSelectionProvider();
		// Expanding everything first makes the editor's node exist in the tree, so setSelection
		// can select and reveal it.
		viewer.expandAll();
		viewer.setSelection(new StructuredSelection(editor), true);
		return viewer;
	}

	@Test
	void projectSettingsRenamesTheProject() throws Exception {
		TreeViewer viewer = projectTree();
		// The answer is scheduled before the menu action runs, because the action does not return
		// until the Report Settings dialog closes.
		answer("Report Settings", shell -> {
			// The first Text in the dialog is taken as the project name field.
			Ui.find(shell, Text.class, t -> true).setText(name);
			Ui.press(shell, "OK");
		});
		Ui.choose(viewer.getTree().getMenu(), SettingsProjectAction.class);
		// The project's name must now be the unique name typed into the dialog.
		assertEquals(name, project().getName());
	}

	@Test
	void editShowsTheSettingsPageAndDeleteRemovesTheChart() throws Exception {
		TreeViewer viewer = projectTree();
		Ui.choose(viewer.getTree().getMenu(), EditSubReportAction.class);
		// Edit is expected to switch the editor to its settings form page.
		assertEquals("PAGE_ID_REPORT_FORM", editor.getActivePageInstance().getId());

		Ui.choose(viewer.getTree().getMenu(), DeleteSubReportAction.class);
		// Deleting the only chart is expected to close its editor within 10 s and leave the
		// project with no children.
		assertTrue(Ui.waitFor(() -> page().getEditorReferences().length == 0, 10000));
		assertFalse(project().hasChildren());
	}

	@Test
	void saveAsTemplateAddsTheTemplateToTheGallery() {
		// The editor is activated before the action runs, so the delegate it creates on first use
		// binds to this report.
		page().activate(editor);
		answer("Save as Template", shell -> {
			Ui.find(shell, Text.class, t -> true).setText(name);
			Ui.press(shell, "OK");
		});
		// The menu's delegate is made on first use, with the report editor active.
		new SaveAsTemplateAction().run();
		// The template is looked up by the unique name typed in the dialog; its directory must
		// exist and hold at least one file.
		Template template = (Template) gallery().findGalleryElementByName(name, Template.class, false);
		assertNotNull(template);
		assertTrue(template.getDirectory().isDirectory());
		assertTrue(template.getDirectory().list().length > 0);
	}

	/**
	 * A drag cannot be driven on Xvfb, so the drop adapter's own drop runs with the clipboard set as
	 * the drag listener sets it and the target under the cursor.
	 */
	@Test
	void dropMovesATemplateToAnotherCategory() throws Exception {
		TemplateCategory templates = (TemplateCategory) gallery().findGalleryElementByName("Templates",
				TemplateCategory.class, false);
		// Both categories and the template carry the unique name, so cleanUp finds and deletes
		// them.
		TemplateCategory from = templates.createCategory(name + " from");
		TemplateCategory to = templates.createCategory(name + " to");
		Template moved = from.createTemplate(name, (Template) gallery().findGalleryElementByName(
				"Session Statistics", Template.class, false));
		TreeViewer viewer = (TreeViewer) page().showView("com.zentera.webload.reporter.views.GalleryView").getSite()
				.getSelectionProvider();
		// The overrides hand the adapter the state a real drag would leave: the target category
		// to, a drop on that target, and a move operation.
		TemplateTreeDropAdapter adapter = new TemplateTreeDropAdapter(viewer) {
			@Override
			protected Object getCurrentTarget() {
				return to;
			}

			@Override
			protected int getCurrentLocation() {
				return ViewerDropAdapter.LOCATION_ON;
			}

			@Override
			protected int getCurrentOperation() {
				return DND.DROP_MOVE;
			}
		};
		// The dragged object travels on the shared object clipboard; it is cleared in finally so a
		// failed drop cannot leave a stale object for later tests.
		ServiceLocator.getObjectClipboard().setObject(moved);
		try {
			assertTrue(adapter.performDrop(moved));
		} finally {
			ServiceLocator.getObjectClipboard().setObject(null);
		}
		// A move is expected to relocate the template's directory: present under to and gone from
		// from.
		assertTrue(new File(to.getDirectory(), name).isDirectory());
		assertFalse(new File(from.getDirectory(), name).exists());
	}
}
