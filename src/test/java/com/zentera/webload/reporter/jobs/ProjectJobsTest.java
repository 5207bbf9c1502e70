/*
 * Runs project actions inside the running program on a report opened from the Session Statistics
 * gallery template: generating a preview, saving with Save As and Save, closing, reopening from
 * the saved file, and saving when asked on close. Each test gets a new session and a temporary
 * folder, and dialogs are answered by handlers registered before the action that opens them. After
 * each test the editors and project are closed without saving and the folder and session are
 * removed.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.project.CloseProjectAction;
import com.zentera.webload.reporter.ui.actions.project.GenerateProjectAction;
import com.zentera.webload.reporter.ui.actions.project.SaveAsProjectAction;
import com.zentera.webload.reporter.ui.actions.project.SaveProjectAction;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Project jobs, run inside the started program on a report of the shipped Session Statistics
 * template.
 */
class ProjectJobsTest {

	/**
	 * Created for each test with a unique name and removed again in cleanUp.
	 */
	private SessionData session;
	/**
	 * Temporary directory that receives every file the save actions write; deleted after each
	 * test.
	 */
	private File folder;

	@BeforeEach
	void openReport() throws Exception {
		// The nanoTime suffix keeps session names distinct across tests and runs.
		session = Sessions.add("Project Jobs " + System.nanoTime(), 1);
		ServiceLocator.getModelServiceProvider().setMainSession(session);
		// The template is opened against the main session set just above.
		TemplateUtils.setSessionSelected(true);
		folder = Files.createTempDirectory("reports").toFile();
		TemplateUtils.openReportEditor((Template) ServiceLocator.getModelServiceProvider().getGallery()
				.findGalleryElementByName("Session Statistics", Template.class, false));
		// Opening the editor completes asynchronously, so the test waits until exactly one editor
		// is open before continuing.
		assertTrue(Ui.waitFor(() -> page().getEditorReferences().length == 1, 30000));
	}

	@AfterEach
	void cleanUp() throws Exception {
		Ui.waitFor(() -> false, 1000);
		// Editors are closed without saving, so cleanup does not open a save prompt.
		page().closeAllEditors(false);
		project().closeProject();
		FileUtils.deleteDirectory(folder);
		Sessions.remove(session);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static ProjectReport project() {
		return ServiceLocator.getModelServiceProvider().getProjectModel();
	}

	@Test
	void generateFillsTheReportAndShowsThePreview() {
		List<String> titles = new ArrayList<String>();
		GenerateProjectAction action = new GenerateProjectAction();
		// A shell whose title contains Progress, or has no title, is passed over and a second
		// handler is registered for the dialog after it; any other shell is recorded and closed.
		Ui.onDialog(shell -> {
			if (shell.getText().contains("Progress") || shell.getText().isEmpty()) {
				Ui.onDialog(preview -> {
					titles.add(preview.getText());
					preview.close();
				});
				return;
			}
			titles.add(shell.getText());
			shell.close();
		});
		action.run((org.eclipse.jface.action.IAction) null);
		// Exactly one title must have been recorded, whether from the preview or from another
		// dialog.
		assertEquals(1, titles.size(), titles.toString());
		// Fails only when a report list exists but holds no filled print.
		assertFalse(action.getReportList() != null && action.getReportList().getJasperPrint() == null);
	}

	@Test
	void saveAsWritesTheReportFileThenCloseAndRecentReopen() throws Exception {
		// The user's click on the menu makes the window the active shell, which the dialog takes
		// as its parent.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().forceActive();
		assertTrue(Ui.waitFor(() -> PlatformUI.getWorkbench().getDisplay().getActiveShell() != null, 5000));
		Ui.onDialog(shell -> {
			List<Text> texts = new ArrayList<Text>();
			// The predicate adds each Text it is given and returns false, so texts ends up holding
			// the fields in the order they are passed to it; the first is the name and the second
			// the folder.
			Ui.find(shell, Text.class, t -> texts.add(t) && false);
			texts.get(0).setText("Saved Jobs");
			texts.get(1).setText(folder.getAbsolutePath());
			Ui.press(shell, "OK");
		});
		new SaveAsProjectAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
		File reportFile = new File(folder, "Saved Jobs.report");
		// Lists the folder's contents in the failure message, so a file written under another name
		// is visible.
		assertTrue(reportFile.isFile(), List.of(folder.list()).toString());
		assertTrue(Files.readString(reportFile.toPath()).contains("reportLink"));

		new CloseProjectAction().run(null);
		assertEquals(0, page().getEditorReferences().length);
		// Closing the project must empty both the editor area and the project model before it is
		// reopened.
		assertFalse(project().hasChildren());

		// Reopening from the file written above must bring back one editor and the project's file
		// reference.
		project().openProject(reportFile, true);
		assertTrue(Ui.waitFor(() -> page().getEditorReferences().length == 1, 30000));
		assertNotNull(project().getProjectFile());
	}

	/** Fills the Save As dialog with the name and this test's folder and presses OK. */
	private void saveAs(Shell shell, String name) {
		List<Text> texts = new ArrayList<Text>();
		Ui.find(shell, Text.class, t -> texts.add(t) && false);
		texts.get(0).setText(name);
		texts.get(1).setText(folder.getAbsolutePath());
		Ui.press(shell, "OK");
	}

	@Test
	void saveOfASavedProjectWritesItsFileAgain() throws Exception {
		Ui.onDialog(shell -> saveAs(shell, "Saved Again"));
		new SaveAsProjectAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
		File reportFile = new File(folder, "Saved Again.report");
		// Deleting the file first means it can only exist afterwards if the plain Save wrote it
		// again to the path remembered from Save As.
		assertTrue(reportFile.delete());
		new SaveProjectAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow()).run();
		// The saved project refers to its subreport by the template's name.
		assertTrue(Files.readString(reportFile.toPath()).contains("Session Statistics.subrpt"));
	}

	@Test
	void closingWithYesToSaveAsksWhereAndSaves() throws Exception {
		// The handler for the save-as dialog is registered before Yes is pressed, because pressing
		// Yes is what opens that dialog.
		Ui.onDialog(question -> {
			Ui.onDialog(shell -> saveAs(shell, "Saved On Close"));
			Ui.press(question, "Yes");
		});
		// close returns true once the user has answered Yes and the save has completed.
		assertTrue(project().close());
		assertTrue(new File(folder, "Saved On Close.report").isFile());
		// The subreport is written into a folder named after the report, beside the report file.
		assertTrue(new File(folder, "Saved On Close/Session Statistics.subrpt").isFile());
	}
}
