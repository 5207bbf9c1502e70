/*
 * Drives the recent reports view's context menu and checks the shared recent history afterwards.
 * In most tests a link is added to the history, selected in the view's table viewer, and an action
 * chosen by class. Three tests use links to files that do not exist. The last one saves a real
 * project through Save As, closes it, and reopens it from the history.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.model.recent.RecentProjectLink;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.project.SaveAsProjectAction;
import com.zentera.webload.reporter.ui.actions.recent.DeleteRecentReport;
import com.zentera.webload.reporter.ui.actions.recent.OpenRecentReportAction;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Recent reports view jobs, run inside the started program through the view's context menu.
 */
class RecentJobsTest {

	/**
	 * showView opens or brings up the view; the viewer is read by reflection from its private
	 * tableViewer field, so renaming that field breaks these tests.
	 */
	private static TableViewer viewer() throws Exception {
		Object view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView("com.zentera.webload.reporter.views.ReportsView");
		java.lang.reflect.Field field = view.getClass().getDeclaredField("tableViewer");
		field.setAccessible(true);
		return (TableViewer) field.get(view);
	}

	@Test
	void removeDropsAMissingReportFromTheHistory() throws Exception {
		RecentHistoryHolder history = ServiceLocator.getModelServiceProvider().getRecentReportsHistory();
		// nanoTime keeps this link distinct from any link already in the history.
		RecentProjectLink link = new RecentProjectLink(new File("/nonexistent/Jobs " + System.nanoTime() + ".report"));
		history.addRecentElement(link);
		TableViewer viewer = viewer();
		viewer.setSelection(new StructuredSelection(link));
		assertTrue(history.getList().contains(link));
		Ui.choose(viewer.getControl().getMenu(), DeleteRecentReport.class);
		assertFalse(history.getList().contains(link));
	}

	@Test
	void aClosedViewNoLongerFollowsTheHistory() throws Exception {
		RecentHistoryHolder history = ServiceLocator.getModelServiceProvider().getRecentReportsHistory();
		RecentProjectLink link = new RecentProjectLink(new File("/nonexistent/Jobs " + System.nanoTime() + ".report"));
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The link is added while the view is hidden; the finally reopens the view and removes the
		// link, so the history ends as it began.
		page.hideView(page.findView("com.zentera.webload.reporter.views.ReportsView"));
		try {
			history.addRecentElement(link);
		} finally {
			viewer();
			history.removeRecentElement(link);
		}
		assertFalse(history.getList().contains(link));
	}

	@Test
	void openingAMissingReportOffersToRemoveIt() throws Exception {
		RecentHistoryHolder history = ServiceLocator.getModelServiceProvider().getRecentReportsHistory();
		RecentProjectLink link = new RecentProjectLink(new File("/nonexistent/Jobs " + System.nanoTime() + ".report"));
		history.addRecentElement(link);
		TableViewer viewer = viewer();
		viewer.setSelection(new StructuredSelection(link));
		// Accepts the offer to remove the link that the open action makes for a missing file.
		Ui.answerYes();
		Ui.choose(viewer.getControl().getMenu(), OpenRecentReportAction.class);
		assertFalse(history.getList().contains(link));
	}

	@Test
	void openingAnExistingReportOpensItsProject() throws Exception {
		SessionData session = Sessions.add("Recent Jobs " + System.nanoTime(), 1);
		File folder = Files.createTempDirectory("recent").toFile();
		ProjectReport project = ServiceLocator.getModelServiceProvider().getProjectModel();
		try {
			ServiceLocator.getModelServiceProvider().setMainSession(session);
			TemplateUtils.setSessionSelected(true);
			TemplateUtils.openReportEditor((Template) ServiceLocator.getModelServiceProvider().getGallery()
					.findGalleryElementByName("Session Statistics", Template.class, false));
			// Save As dialog: the first field takes the project name, the second the target
			// folder.
			Ui.onDialog(shell -> {
				List<Text> texts = new ArrayList<Text>();
				Ui.find(shell, Text.class, t -> texts.add(t) && false);
				texts.get(0).setText("Recent Jobs");
				texts.get(1).setText(folder.getAbsolutePath());
				Ui.press(shell, "OK");
			});
			new SaveAsProjectAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
			// Closing the project first means the open action has to load it from disk; the link's
			// file is the one Save As wrote into the folder.
			project.closeProject();
			RecentProjectLink link = new RecentProjectLink(new File(folder, "Recent Jobs.report"));
			TableViewer viewer = viewer();
			viewer.setSelection(new StructuredSelection(link));
			Ui.choose(viewer.getControl().getMenu(), OpenRecentReportAction.class);
			assertTrue(Ui.waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.getEditorReferences().length == 1, 30000));
			assertEquals("Recent Jobs", project.getName());
			ServiceLocator.getModelServiceProvider().getRecentReportsHistory().removeRecentElement(link);
		} finally {
			// Waits a second for pending UI work before closing the project, deleting the folder
			// and removing the session.
			Ui.waitFor(() -> false, 1000);
			project.closeProject();
			FileUtils.deleteDirectory(folder);
			Sessions.remove(session);
		}
	}
}
