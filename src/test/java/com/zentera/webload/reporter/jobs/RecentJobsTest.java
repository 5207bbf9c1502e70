package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.model.recent.RecentProjectLink;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.recent.DeleteRecentReport;
import com.zentera.webload.reporter.ui.actions.recent.OpenRecentReportAction;

import java.io.File;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Recent reports view jobs, run inside the started program through the view's context menu.
 */
class RecentJobsTest {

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
		RecentProjectLink link = new RecentProjectLink(new File("/nonexistent/Jobs " + System.nanoTime() + ".report"));
		history.addRecentElement(link);
		TableViewer viewer = viewer();
		viewer.setSelection(new StructuredSelection(link));
		assertTrue(history.getList().contains(link));
		Ui.choose(viewer.getControl().getMenu(), DeleteRecentReport.class);
		assertFalse(history.getList().contains(link));
	}

	@Test
	void openingAMissingReportOffersToRemoveIt() throws Exception {
		RecentHistoryHolder history = ServiceLocator.getModelServiceProvider().getRecentReportsHistory();
		RecentProjectLink link = new RecentProjectLink(new File("/nonexistent/Jobs " + System.nanoTime() + ".report"));
		history.addRecentElement(link);
		TableViewer viewer = viewer();
		viewer.setSelection(new StructuredSelection(link));
		Ui.answerYes();
		Ui.choose(viewer.getControl().getMenu(), OpenRecentReportAction.class);
		assertFalse(history.getList().contains(link));
	}
}
