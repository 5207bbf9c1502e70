/*
 * Drives the settings, chart and preview pages of the report editor inside the running workbench,
 * and checks that each change made on a page reaches the Report model. Each test adds its own
 * session, which selectSession makes main and selected. Every session a test adds goes into added,
 * and cleanUp closes the editors and the project before removing them all. The helpers fire SWT
 * events straight at widgets in place of clicks, key presses and tree expansion. Ui.onDialog
 * answers the dialog that the next press opens, so it is always registered before that press.
 * Exports land in the per-test temp directory.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.jasperassistant.designer.viewer.actions.ExportMenuAction;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.gallery.FilterList;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.measurement.CustomMeasurements;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.session.FilterTimeRange;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.project.PublishJasperReportAction;
import com.zentera.webload.reporter.ui.actions.report.PrintActionLightweight;
import com.zentera.webload.reporter.ui.editors.ChartPage;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.ui.editors.ReportPreviewPage;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.ToggleHyperlink;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Settings, chart and preview jobs of the report editor, run inside the started program on a
 * session imported for each test: what a user changes on the pages reaches the report.
 */
class EditorSettingsJobsTest {

	/** Response Time of the example session is above 1.5 at two points. */
	private static final String RULE = "<template>"
			+ "<matchList><measurementMatch matchName='rt' agendaName='Total' measurementName='Response Time'/></matchList>"
			+ "<measurementXaxis><measurement agendaName='Total' measurementName='Time' statisticType='TIME'/></measurementXaxis>"
			+ "<templateRules><templateRule name='Slow' errorLevel='1.5'><expression>rt &gt; level</expression>"
			+ "<ruleMeasurements><ruleMeasurement matchName='rt'/></ruleMeasurements></templateRule></templateRules></template>";

	/**
	 * Every session a test adds, main or extra, is collected here, so cleanUp removes all of them
	 * even when a test fails midway.
	 */
	private final List<SessionData> added = new ArrayList<SessionData>();
	private SessionData session;

	/**
	 * JUnit creates and deletes this directory for each test; the CSV and export files are written
	 * into it.
	 */
	@TempDir
	File temp;

	@BeforeEach
	void selectSession() throws Exception {
		// The nanoTime suffix gives each session a unique name, so dialog and table rows can be
		// matched by name alone.
		session = Sessions.add("Editor Settings " + System.nanoTime(), 1);
		added.add(session);
		ServiceLocator.getModelServiceProvider().setMainSession(session);
		TemplateUtils.setSessionSelected(true);
	}

	@AfterEach
	void cleanUp() throws Exception {
		// closeAllEditors(false) closes without prompting to save, so teardown cannot block on a
		// dialog.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
		for (SessionData data : added) {
			Sessions.remove(data);
		}
	}

	private static ReportEditor open(String templateName, String metadata) throws Exception {
		Template template = (Template) ServiceLocator.getModelServiceProvider().getGallery()
				.findGalleryElementByName(templateName, Template.class, false);
		// Without metadata the template opens as it does from the gallery. With metadata, a Report
		// is built by hand: the template is resolved, its custom measurements are loaded from the
		// XML string, and a new Session wrapping the main session is set before a new editor opens
		// on it.
		if (metadata == null) {
			TemplateUtils.openReportEditor(template);
		} else {
			template.resolve();
			Report report = new Report();
			report.setTemplate(template);
			report.getTemplate().getCustomMeasurements().loadFromXml(DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement());
			report.setSession(new Session(ServiceLocator.getModelServiceProvider().getMainSession()));
			ReportEditor.openNewEditor(report);
		}
		Ui.waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor() instanceof ReportEditor, "editor opened");
		// The active editor is returned once it is a ReportEditor, so callers always get the
		// editor just opened.
		return (ReportEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	private static Report report(ReportEditor editor) {
		return (Report) editor.getEditorInput();
	}

	/** The settings form; the section whose title starts with the text is opened as a click does. */
	private static Composite settings(ReportEditor editor, String section) {
		Composite form = (Composite) editor.setActivePage("PAGE_ID_REPORT_FORM").getPartControl();
		for (Section found : Ui.find(form, Section.class)) {
			// A null or unmatched title leaves the loop without a match, and the whole form is
			// returned.
			if (section != null && found.getText().startsWith(section)) {
				// A section is opened when it is collapsed or when its client holds a single
				// control, taken here as not yet filled. Enter is pressed on its toggle
				// hyperlinks, as a click would open it.
				if (!found.isExpanded() || Ui.find(found.getClient(), Control.class).size() == 1) {
					Event enter = new Event();
					enter.character = '\r';
					for (ToggleHyperlink toggle : Ui.find(found, ToggleHyperlink.class)) {
						toggle.notifyListeners(SWT.KeyDown, enter);
					}
				}
				// Returning the section's client narrows later widget searches to that section
				// only.
				return (Composite) found.getClient();
			}
		}
		return form;
	}

	/** The first tree item, opened as a click opens it, whose element is of the type. */
	private static TreeItem item(Tree tree, TreeItem[] items, Class<?> type, String text) {
		for (TreeItem item : items) {
			// Depth-first search: an item matches when its data is an instance of type and, if
			// text is given, its label equals text.
			if (type.isInstance(item.getData()) && (text == null || item.getText().equals(text))) {
				return item;
			}
			// Firing SWT.Expand first lets a JFace tree viewer create the item's children, so
			// getItems is filled for the recursive search; branches that do not match stay
			// expanded.
			Event expand = new Event();
			expand.item = item;
			tree.notifyListeners(SWT.Expand, expand);
			item.setExpanded(true);
			TreeItem found = item(tree, item.getItems(), type, text);
			if (found != null) {
				return found;
			}
		}
		// null means nothing in this list or below it matched.
		return null;
	}

	/** Selects (or checks) the tree item as a click does. */
	private static void click(Tree tree, TreeItem item, boolean check) {
		Event event = new Event();
		event.item = item;
		// For a check, the state is set first and detail is SWT.CHECK, as SWT reports a checkbox
		// toggle; otherwise the item is selected before the Selection event fires.
		if (check) {
			item.setChecked(true);
			event.detail = SWT.CHECK;
		} else {
			tree.setSelection(item);
		}
		tree.notifyListeners(SWT.Selection, event);
	}

	/** Selects the measurement in the measurement dialog that opens next, and confirms. */
	private static void chooseMeasurementInDialog(String name) {
		// Registered here, before the caller's next press opens the dialog.
		Ui.onDialog(shell -> {
			Tree tree = Ui.find(shell, Tree.class, t -> true);
			click(tree, item(tree, tree.getItems(), Measurement.class, name), false);
			Ui.press(shell, "OK");
		});
	}

	/** Chooses the radio button as a click does: its siblings lose the selection. */
	private static void choose(Composite parent, String label) {
		for (Button button : Ui.find(parent, Button.class)) {
			// Each selected radio button in the parent is cleared and notified first, as a real
			// click clears its siblings; then the labelled button is pressed.
			if ((button.getStyle() & SWT.RADIO) != 0 && button.getSelection()) {
				button.setSelection(false);
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		Ui.press(parent, label);
	}

	private static void previewAgain(ReportEditor editor) {
		// reset clears the old output, so the non-null wait below is met only by the report that
		// Preview generates.
		report(editor).reset();
		Ui.press(settings(editor, null), "Preview");
		Ui.waitFor(() -> report(editor).getReportObject() != null, "report generated again");
	}

	@Test
	void descriptionEditChangesTheDescriptionParameter() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		// The description is the first Text with SWT.WRAP style; an edit must reach the
		// DESCRIPTION parameter at once.
		Text description = Ui.find(settings(editor, null), Text.class).stream()
				.filter(t -> (t.getStyle() & SWT.WRAP) != 0).findFirst().get();
		description.setText("Checkout before the sale");
		assertEquals("Checkout before the sale",
				report(editor).getTemplate().getParameterList().findParameter("DESCRIPTION").getValue());
	}

	@Test
	void changeSessionPutsTheChosenSessionIntoTheReport() throws Exception {
		SessionData other = Sessions.add("Editor Other " + System.nanoTime(), 2);
		added.add(other);
		ReportEditor editor = open("Session Statistics", null);
		// Registered before Change... opens the session dialog. The editable Text, one without
		// READ_ONLY, gets the name and a KeyUp as typing would send. The row whose first column
		// equals the name is selected, and Selection is fired so that OK acts on it.
		Ui.onDialog(shell -> {
			Text words = Ui.find(shell, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0);
			words.setText(other.getName());
			Ui.fire(words, SWT.KeyUp);
			Table table = Ui.find(shell, Table.class, t -> true);
			for (TableItem row : table.getItems()) {
				if (row.getText(0).equals(other.getName())) {
					table.setSelection(row);
				}
			}
			Ui.fire(table, SWT.Selection);
			Ui.press(shell, "OK");
		});
		Ui.press(settings(editor, null), "Change...");
		// The report's session data must be the very session chosen in the dialog.
		assertEquals(other, report(editor).getSession().getSessionData());
		previewAgain(editor);
	}

	/** Adds the session to those selected in the regression session dialog, and confirms. */
	private static void addInRegressionDialog(SessionData added) {
		Ui.onDialog(shell -> {
			// The table of sessions to pick from is the one created with SWT.MULTI.
			Table sessions = Ui.find(shell, Table.class, t -> (t.getStyle() & SWT.MULTI) != 0);
			for (TableItem row : sessions.getItems()) {
				if (row.getText(0).equals(added.getName())) {
					sessions.setSelection(row);
				}
			}
			// Add >> moves the selected session into the chosen list before OK confirms.
			Ui.press(shell, "Add >>");
			Ui.press(shell, "OK");
		});
	}

	@Test
	void regressionSessionsChosenInTheirDialogAreComparedInTheReport() throws Exception {
		SessionData second = Sessions.add("Editor Regression " + System.nanoTime(), 2);
		SessionData third = Sessions.add("Editor Regression " + System.nanoTime(), 3);
		added.add(second);
		added.add(third);
		// The first answer is used by the dialog that opening the Session Comparison template
		// brings up, and the second by Change...; both sessions must end up, in that order, as
		// additional sessions.
		addInRegressionDialog(second);
		ReportEditor editor = open("Session Comparison", null);
		addInRegressionDialog(third);
		Ui.press(settings(editor, null), "Change...");
		assertEquals(List.of(second, third), report(editor).getSession().getAdditionalSessions());
		previewAgain(editor);
		String text = csv(editor);
		// The CSV must name both the main session and the last session added.
		assertTrue(text.contains(session.getName()) && text.contains(third.getName()), text);
	}

	/** The generated report as its CSV export writes it. */
	private String csv(ReportEditor editor) throws Exception {
		File csv = new File(temp, "report.csv");
		// The generated JasperPrint is written as CSV to the temp file and read back as text.
		new PublishJasperReportAction((JasperPrint) report(editor).getReportObject(), csv.getPath(), OutputFormat.CSV)
				.exportToFile();
		return Files.readString(csv.toPath());
	}

	/** The shipped regression chart lists each session's series, by session, on its chart page. */
	@Test
	void regressionChartListsTheSeriesOfEachChosenSession() throws Exception {
		SessionData second = Sessions.add("Editor Regression Chart " + System.nanoTime(), 2);
		added.add(second);
		Template chart = (Template) ServiceLocator.getModelServiceProvider().getGallery()
				.findGalleryElementByName("Regression Chart", Template.class, false);
		chart.resolve();
		// else no dialog opens, and the answer below would wait for the next test's
		assertTrue(chart.isRegression());
		addInRegressionDialog(second);
		ReportEditor editor = open("Regression Chart", null);
		Ui.press(settings(editor, null), "Show Chart");
		Ui.waitFor(() -> editor.getActivePageInstance() instanceof ChartPage, "chart page shown");
		Table series = Ui.find(editor.getActivePageInstance().getPartControl(), Table.class).get(0);
		// Column 2 is headed Session. Joining each row's session name and series name with a space
		// must list the added session before the main one.
		assertEquals("Session", series.getColumn(2).getText());
		assertEquals(List.of(second.getName() + " Response Time", session.getName() + " Response Time"),
				java.util.Arrays.stream(series.getItems()).map(row -> row.getText(2) + " " + row.getText(3)).toList());
	}

	/** The agenda's measurements are imported (the session import brings Total's only) and listed. */
	@Test
	void checkingAnAgendaListsItsStatisticsInTheReport() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		// The Agendas section is opened first; its first Tree lists the agendas, and the
		// Checkout_Agenda item is checked as a click would check it.
		Tree tree = Ui.find(settings(editor, "Agendas"), Tree.class).get(0);
		click(tree, item(tree, tree.getItems(), Generator.class, "Checkout_Agenda"), true);
		// The check relies on Generator equality, so a new Generator with the same name counts as
		// the one checked.
		assertTrue(report(editor).getSession().getAgendas().contains(new Generator("Checkout_Agenda")));
		previewAgain(editor);
		String text = csv(editor);
		// The CSV must hold the agenda's statistics heading and its count of 3 measurements.
		assertTrue(text.contains("Session Statistics - Checkout_Agenda") && text.contains("3 measurement(s)"), text);
	}

	@Test
	void checkingAMeasurementAddsItToTheChart() throws Exception {
		ReportEditor editor = open("Measurement Chart", null);
		// The first Tree of the Measurements section lists measurements, and checking one must add
		// it to the template's custom measurements.
		Tree tree = Ui.find(settings(editor, "Measurements"), Tree.class).get(0);
		click(tree, item(tree, tree.getItems(), Measurement.class, "Checkout Successful"), true);
		assertTrue(report(editor).getTemplate().getCustomMeasurements().getMeasurementsList().stream()
				.anyMatch(m -> m.getMeasurementName().equals("Checkout Successful")));
	}

	@Test
	void customXAxisAndAggregationAreChosenForTheChart() throws Exception {
		ReportEditor editor = open("Measurement Chart", null);
		Composite measurements = settings(editor, "Measurements");
		// The answer is registered before Custom is chosen, because choosing Custom opens the
		// measurement dialog; the Load Size picked there must become the x-axis.
		chooseMeasurementInDialog("Load Size");
		choose(measurements, "Custom");
		CustomMeasurements chart = report(editor).getTemplate().getCustomMeasurements();
		assertEquals("Load Size", chart.getXAxisMeasurement().getMeasurementName());
		// The second CCombo of the Measurements section is the aggregation; selecting index 1 and
		// firing Selection must give the chart that item's display name.
		CCombo aggregation = Ui.find(measurements, CCombo.class).get(1);
		aggregation.select(1);
		aggregation.notifyListeners(SWT.Selection, new Event());
		assertEquals(aggregation.getItem(1), chart.getAggregationFunction().getDisplayName());
	}

	@Test
	void timeFilterCutsTheStartOfTheSession() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		Composite time = settings(editor, "Time Filter");
		Scale from = Ui.find(time, Scale.class).get(0);
		// Moving the start scale to 2 cuts two report resolutions off the start of the session:
		// with a resolution of 10, cutFirst is 2 × 10 = 20.
		from.setSelection(2);
		from.notifyListeners(SWT.Selection, new Event());
		FilterTimeRange range = report(editor).getSession().getTimeRangeFilter();
		assertEquals(2 * session.getReportResolution(), range.getCutFirst());
		// Moving the scale must also tick the Enable time filter checkbox.
		assertTrue(Ui.find(time, Button.class).stream().anyMatch(b -> b.getText().equals("Enable time filter") && b.getSelection()));
		assertTrue(report(editor).createFilterString().contains("20"), report(editor).createFilterString());
		previewAgain(editor);
	}

	@Test
	void statisticsFilterAddedInItsDialogFiltersTheReport() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		Composite filters = settings(editor, "Statistics Filters");
		// The measurement dialog is answered before Add... opens it. The new filter must be on
		// Response Time and active, and it must be joined into the filter string with AND.
		chooseMeasurementInDialog("Response Time");
		Ui.press(filters, "Add...");
		FilterList list = report(editor).getTemplate().getFilterList();
		assertEquals(1, list.getFilters().size());
		assertEquals("Response Time", list.getFilters().get(0).getMeasurementElement().getMeasurementName());
		assertTrue(list.isActive());
		assertTrue(report(editor).createFilterString().contains(" AND"), report(editor).createFilterString());
		previewAgain(editor);
	}

	@Test
	void parameterEditedInItsDialogTakesTheNewValue() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		Composite parameters = settings(editor, "Parameters");
		Table table = Ui.find(parameters, Table.class).get(0);
		TableItem row = null;
		for (TableItem item : table.getItems()) {
			// Each row carries its Parameter as data; the TIME_FILTER_FROM_END row is selected and
			// Selection is fired, so Edit... acts on it.
			if (((Parameter) item.getData()).getName().equals("TIME_FILTER_FROM_END")) {
				row = item;
			}
		}
		assertNotNull(row, java.util.Arrays.toString(table.getItems()));
		table.setSelection(row);
		table.notifyListeners(SWT.Selection, new Event());
		Ui.onDialog(shell -> {
			// In the edit dialog the second CCombo holds the parameter's value.
			Ui.find(shell, CCombo.class).get(1).setText("10");
			Ui.press(shell, "OK");
		});
		Ui.press(parameters, "Edit...");
		// The Parameter object behind the row must now hold the new value.
		assertEquals("10", ((Parameter) row.getData()).getValue());
		previewAgain(editor);
	}

	@Test
	void validationViewShowsTheBrokenRuleInSummaryAndDetail() throws Exception {
		// With RULE loaded, the chart carries one rule, Slow, broken wherever Response Time is
		// above 1.5.
		ReportEditor editor = open("Measurement Chart", RULE);
		Ui.press(settings(editor, null), "Show Chart");
		Ui.waitFor(() -> editor.getActivePageInstance() instanceof ChartPage, "chart page shown");
		Composite page = (Composite) editor.getActivePageInstance().getPartControl();
		Section validation = Ui.find(page, Section.class).get(0);
		Table table = Ui.find(validation, Table.class).get(0);
		// The summary view shows one row for each broken rule and the detail view one row for each
		// point that breaks it. RULE's single rule breaks at two points, so the counts are 1, then
		// 2, then 1 again.
		assertEquals(1, table.getItemCount());
		Ui.press(validation, "Detail View");
		assertEquals(2, table.getItemCount());
		Ui.press(validation, "Summary View");
		assertEquals(1, table.getItemCount());
	}

	/** The actions of the preview's export menu, after the preview of the editor is shown. */
	private static List<AbstractExportAction> exportMenu(ReportEditor editor) {
		// The export menu exists only on the preview, so generation is awaited before the preview
		// page is activated.
		Ui.waitFor(() -> report(editor).getReportObject() != null, "report generated");
		ReportPreviewPage preview = (ReportPreviewPage) editor.setActivePage("PAGE_ID_REPORT_PREVIEW");
		List<AbstractExportAction> actions = new ArrayList<AbstractExportAction>();
		for (IContributionItem item : preview.getManagedForm().getForm().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof ExportMenuAction) {
				// Every item of the ExportMenuAction's menu is taken to be an
				// AbstractExportAction.
				for (IContributionItem export : ((ExportMenuAction) ((ActionContributionItem) item).getAction())
						.getMenuManager().getItems()) {
					actions.add((AbstractExportAction) ((ActionContributionItem) export).getAction());
				}
			}
		}
		return actions;
	}

	/** Writes the file as the action does once its save dialog has given the path. */
	private File export(AbstractExportAction action) throws Exception {
		// Each export goes to a temp file named after its action class, and the tests later look
		// the files up by that name.
		File file = new File(temp, action.getClass().getSimpleName());
		// exportWithProgress is the non-public step that writes the file once the save dialog has
		// given a path; calling it through reflection skips the dialog, and the empty monitor
		// ignores progress.
		Method write = AbstractExportAction.class.getDeclaredMethod("exportWithProgress", File.class,
				JRExportProgressMonitor.class);
		write.setAccessible(true);
		write.invoke(action, file, (JRExportProgressMonitor) () -> { });
		return file;
	}

	@Test
	void previewPublishesInEveryFormatOfItsExportMenu() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		Map<String, String> starts = new HashMap<String, String>();
		for (AbstractExportAction action : exportMenu(editor)) {
			byte[] bytes = Files.readAllBytes(export(action).toPath());
			// Up to the first five bytes are kept, read as ISO-8859-1 so that each byte maps to
			// exactly one char, to tell the format by its signature.
			starts.put(action.getClass().getSimpleName(), new String(bytes, 0, Math.min(5, bytes.length), StandardCharsets.ISO_8859_1));
		}
		// Eight export actions with distinct class names are expected.
		assertEquals(8, starts.size(), starts.toString());
		assertEquals("%PDF-", starts.get("ExportAsPdfAction"));
		assertEquals("{\\rtf", starts.get("ExportAsRtfAction"));
		// Word, XLSX and ODT files are ZIP containers, so each starts with PK.
		assertTrue(starts.get("ExportAsWordAction").startsWith("PK"));
		assertTrue(starts.get("ExportAsXlsxAction").startsWith("PK"));
		assertTrue(starts.get("ExportAsAWOdtAction").startsWith("PK"));
		assertTrue(Files.readString(new File(temp, "ExportAsHtmlAction").toPath()).contains("Session Statistics"));
		assertTrue(Files.readString(new File(temp, "ExportAsCsvAction").toPath()).contains("Response Time"));
	}

	@Test
	void chartPreviewPublishesRawDataAndJUnit() throws Exception {
		ReportEditor editor = open("Measurement Chart", RULE);
		Ui.press(settings(editor, null), "Preview");
		Map<String, String> written = new HashMap<String, String>();
		for (AbstractExportAction action : exportMenu(editor)) {
			// Only the raw-data exports, whose class names start with ExportTo, are written. The
			// CSV must hold Response Time, and the JUnit file a <failure entry for the broken Slow
			// rule.
			if (action.getClass().getSimpleName().startsWith("ExportTo")) {
				written.put(action.getClass().getSimpleName(), Files.readString(export(action).toPath()));
			}
		}
		assertTrue(written.get("ExportToCsvAction").contains("Response Time"), written.toString());
		assertTrue(written.get("ExportToJunitAction").contains("<failure"), written.toString());
	}

	@Test
	void printFromThePreviewComesOutOfTheDefaultPrinter() throws Exception {
		ReportEditor editor = open("Session Statistics", null);
		// exportMenu is called for its waits and for activating the preview page, whose toolbar
		// holds the print action.
		exportMenu(editor);
		// The default printer is expected to write its output as files into ~/PDF; the file count
		// before printing is compared afterwards.
		File printed = new File(System.getProperty("user.home"), "PDF");
		int before = printed.exists() ? printed.list().length : 0;
		// The print dialog of Java's print service is no SWT shell: its Print button is clicked
		// on this display from outside, as in Ui.answerYes.
		new ProcessBuilder("timeout", "60", "sh", "-c", "id=$(xdotool search --sync --onlyvisible --name '^Print$' | head -1);"
				+ " eval $(xdotool getwindowgeometry --shell $id); xdotool mousemove $((X+WIDTH*3/4)) $((Y+HEIGHT-18)) click 1").start();
		// The background process started above waits for a visible window titled Print, then
		// clicks three quarters across it and 18 pixels above its bottom edge; it is killed after
		// 60 s.
		ReportPreviewPage preview = (ReportPreviewPage) editor.getActivePageInstance();
		for (IContributionItem item : preview.getManagedForm().getForm().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof PrintActionLightweight) {
				// The print action must be enabled; running it opens the print dialog that the
				// background process clicks.
				assertTrue(((ActionContributionItem) item).getAction().isEnabled());
				((ActionContributionItem) item).getAction().run();
			}
		}
		// Success means a new file shows up in ~/PDF within 60 s.
		assertTrue(Ui.waitFor(() -> printed.exists() && printed.list().length > before, 60000), "nothing printed");
	}
}
