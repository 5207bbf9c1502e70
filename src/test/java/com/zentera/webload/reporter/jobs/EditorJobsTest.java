/*
 * Drives the report editor inside the running workbench against one session, imported once from
 * stubs/example-session.ls. importSession runs before all tests and deleteSession after all of
 * them. Before each test the imported session becomes main and selected, and after each test the
 * project is closed. Tests open shipped templates through open, then check report generation and
 * preview navigation, the layout of the chart page, and the correlation values in the chart's
 * series table.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.database.Database;
import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;

import org.eclipse.core.runtime.NullProgressMonitor;
import com.jasperassistant.designer.viewer.ReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractReportViewerAction;
import com.jasperassistant.designer.viewer.actions.LastPageAction;
import com.jasperassistant.designer.viewer.actions.ZoomInAction;
import com.zentera.webload.reporter.ui.editors.ChartPage;
import com.zentera.webload.reporter.ui.editors.ReportPreviewPage;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Report editor jobs, run inside the started program on a session imported for the test.
 */
class EditorJobsTest {

	/**
	 * Set by importSession and read by every test and by deleteSession; it is static because
	 * JUnit's once-per-class hooks are static methods.
	 */
	private static int sessionId;

	@BeforeAll
	static void importSession() throws Exception {
		ImportAdapter adapter = new ImportAdapter(new File("stubs/example-session.ls").getAbsolutePath());
		adapter.run(new NullProgressMonitor());
		// A positive result is the new session's id; any other value is taken as the importer's
		// exit code, which the assert message shows.
		sessionId = adapter.getResult();
		assertTrue(sessionId > 0, "importer exit code " + sessionId);
	}

	@BeforeEach
	void selectSession() throws Exception {
		// Each test's editor is opened on this session as the main session.
		ServiceLocator.getModelServiceProvider().setMainSession(database().getSessionById(sessionId));
		TemplateUtils.setSessionSelected(true);
	}

	@AfterEach
	void closeProject() {
		// Closing the project after each test means every test starts with no report from the one
		// before.
		ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
	}

	@AfterAll
	static void deleteSession() throws Exception {
		database().deleteSessionByID(sessionId, new NullProgressMonitor());
	}

	private static Database database() {
		return ServiceLocator.getDatabaseServiceProvider().getDatabase();
	}

	private static ReportEditor open(String templateName) {
		Template template = (Template) ServiceLocator.getModelServiceProvider().getGallery()
				.findGalleryElementByName(templateName, Template.class, false);
		TemplateUtils.openReportEditor(template);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Opening is not taken as immediate: the active editor is polled until it is a
		// ReportEditor.
		Ui.waitFor(() -> page.getActiveEditor() instanceof ReportEditor, "editor opened");
		return (ReportEditor) page.getActiveEditor();
	}

	@Test
	void settingsAndPreviewOfAStaticTemplate() {
		ReportEditor editor = open("Session Statistics");
		Report report = (Report) editor.getEditorInput();
		// Generation finishes after open returns, so the report object is polled for, then must be
		// a JasperPrint with at least one page.
		Ui.waitFor(() -> report.getReportObject() != null, "report generated");
		assertTrue(((JasperPrint) report.getReportObject()).getPages().size() > 0);

		IFormPage settings = editor.setActivePage("PAGE_ID_REPORT_FORM");
		Control form = settings.getPartControl();
		// The name field is found by its text equalling the report name, since nothing else marks
		// it; the edit must rename the report at once.
		for (Text text : Ui.find(form, Text.class)) {
			if (text.getText().equals(report.getName())) {
				text.setText("Checkout Statistics");
			}
		}
		assertEquals("Checkout Statistics", report.getName());
		// reset clears the generated object, so the wait below is met only by the output of the
		// new Preview.
		report.reset();
		Ui.press(form, "Preview");
		Ui.waitFor(() -> report.getReportObject() != null, "report generated again");

		ReportPreviewPage preview = (ReportPreviewPage) editor.findPage("PAGE_ID_REPORT_PREVIEW");
		ReportViewer viewer = null;
		// Each AbstractReportViewerAction on the preview toolbar hands out the ReportViewer it
		// drives, and the last one found is kept; only Last Page and Zoom In are run.
		for (IContributionItem item : preview.getManagedForm().getForm().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem) item).getAction();
				if (action instanceof AbstractReportViewerAction) {
					viewer = (ReportViewer) ((AbstractReportViewerAction) action).getReportViewer();
					if (action instanceof LastPageAction || action instanceof ZoomInAction) {
						action.run();
					}
				}
			}
		}
		assertNotNull(viewer);
		// After Last Page the index must be the page count minus one; for a three-page report,
		// page 2.
		assertEquals(viewer.getPageCount() - 1, viewer.getPageIndex());
		assertTrue(viewer.getZoom() > 0);
	}

	/** Shows the chart page from the settings page's Show Chart; its series table. */
	private static Table showChart(ReportEditor editor) {
		// Show Chart sits on the settings page, so that page is activated first; the first Table
		// of the chart page is taken as the series table.
		Ui.press(editor.setActivePage("PAGE_ID_REPORT_FORM").getPartControl(), "Show Chart");
		Ui.waitFor(() -> editor.getActivePageInstance() instanceof ChartPage, "chart page shown");
		return Ui.find(editor.getActivePageInstance().getPartControl(), Table.class).get(0);
	}

	@Test
	void chartPageOfAnInteractiveTemplateListsTheSeries() {
		ReportEditor editor = open("Measurement Chart");
		Table series = showChart(editor);
		Ui.waitFor(() -> series.getItemCount() > 0, "series listed");
		// the whole table lies in the page's visible area
		ScrolledForm page = editor.getActivePageInstance().getManagedForm().getForm();
		// Display.map with a null target converts both the page's client area and the table's
		// bounds to display coordinates, so they can be compared. The table must have height and
		// lie wholly inside the visible area. This is polled because layout may settle after the
		// rows appear.
		Ui.waitFor(() -> {
			Rectangle visible = series.getDisplay().map(page, null, page.getClientArea());
			Rectangle table = series.getDisplay().map(series.getParent(), null, series.getBounds());
			return table.height > 0 && visible.intersection(table).equals(table);
		}, "series table on screen");
	}

	/** The shipped correlation chart correlates each series with Total's Load Size on its chart page. */
	@Test
	void correlationChartCorrelatesTheSeriesWithLoadSize() {
		Table series = showChart(open("Correlation Chart"));
		Map<String, List<String>> rows = new HashMap<String, List<String>>();
		for (TableItem row : series.getItems()) {
			// Rows are keyed by column 2, the series name, and map to the text of columns 3 to 6.
			rows.put(row.getText(2), List.of(row.getText(3), row.getText(4), row.getText(5), row.getText(6)));
		}
		// Load Size of the example session: 2 to 10, then 10 again; its Max and Scale columns show.
		assertEquals(List.of("1", "Positive", "6.667", "10"), rows.get("Load Size"));
		// For Response Time only the direction column, the second of the four, is checked.
		assertEquals("Positive", rows.get("Response Time").get(1));
		// Widths above zero for columns 6 and 7 mean the Max and Scale columns are shown rather
		// than collapsed.
		assertTrue(series.getColumn(6).getWidth() > 0 && series.getColumn(7).getWidth() > 0);
	}
}
