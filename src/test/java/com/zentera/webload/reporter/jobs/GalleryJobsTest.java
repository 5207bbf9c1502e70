/*
 * Drives the gallery view inside the running workbench through its tree and context menu, then
 * checks both the gallery directory on disk and the gallery model. Ui helpers select tree items by
 * label path, fire menu items by action class, and answer dialogs through handlers that are
 * registered before the action that opens them. One session is added for the whole class and made
 * the main, selected session before each test, so template actions have a session to work on.
 * Everything a test creates starts with a per-instance name, and cleanup deletes matching folders
 * under Templates and Portfolios, closes editors and the project, and reloads the gallery.
 */
package com.zentera.webload.reporter.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.file.ImportCategoryAction;
import com.zentera.webload.reporter.ui.actions.gallery.AddTemplateAction;
import com.zentera.webload.reporter.ui.actions.gallery.AddToPortfolioAction;
import com.zentera.webload.reporter.ui.actions.gallery.CopyGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.DeleteGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.ImportTemplateAction;
import com.zentera.webload.reporter.ui.actions.gallery.NewCategoryAction;
import com.zentera.webload.reporter.ui.actions.gallery.NewPortfolioAction;
import com.zentera.webload.reporter.ui.actions.gallery.NewSubReportAction;
import com.zentera.webload.reporter.ui.actions.gallery.PasteGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.ReloadGalleryAction;
import com.zentera.webload.reporter.ui.actions.gallery.RenameGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.ReverttoDefaultAction;
import com.zentera.webload.reporter.ui.actions.gallery.RunWithIReport;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Gallery view jobs, run inside the started program through the view's tree and context menu.
 */
class GalleryJobsTest {

	private static SessionData session;
	/**
	 * JUnit builds a new instance for each test, so each test gets its own name; cleanup matches
	 * by prefix, which also catches the " renamed" folder.
	 */
	private final String name = "Jobs " + System.nanoTime();
	/**
	 * The tree control behind the gallery view's selection provider; the cast requires that
	 * provider to be a TreeViewer.
	 */
	private Tree tree;

	@BeforeAll
	static void addSession() throws Exception {
		session = Sessions.add("Gallery Jobs " + System.nanoTime(), 1);
	}

	@AfterAll
	static void removeSession() throws Exception {
		Sessions.remove(session);
	}

	@BeforeEach
	void showGallery() throws Exception {
		ServiceLocator.getModelServiceProvider().setMainSession(session);
		TemplateUtils.setSessionSelected(true);
		// showView opens or brings up the gallery view after the session settings are in place.
		tree = (Tree) ((org.eclipse.jface.viewers.TreeViewer) page()
				.showView("com.zentera.webload.reporter.views.GalleryView").getSite().getSelectionProvider())
				.getControl();
	}

	@AfterEach
	void cleanUp() throws Exception {
		// A condition that is never true makes waitFor simply wait 1.5 seconds, giving queued UI
		// work time to finish before editors are closed.
		Ui.waitFor(() -> false, 1500);
		page().closeAllEditors(false);
		ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
		for (String category : new String[] { "Templates", "Portfolios" }) {
			// Deletes this test's folders, including nested imports under them; the reload that
			// follows makes the model forget them too.
			for (File file : new File(gallery().getDirectory(), category).listFiles()) {
				if (file.getName().startsWith(name)) {
					FileUtils.deleteDirectory(file);
				}
			}
		}
		new ReloadGalleryAction().run();
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static TemplateGallery gallery() {
		return ServiceLocator.getModelServiceProvider().getGallery();
	}

	/**
	 * The shipped template that most tests select or copy.
	 */
	private static Template sessionStatistics() {
		return (Template) gallery().findGalleryElementByName("Session Statistics", Template.class, false);
	}

	@Test
	void reloadGalleryLoadsTheShippedTemplatesAndPortfolio() {
		new ReloadGalleryAction().run();
		assertNotNull(sessionStatistics());
		assertNotNull(gallery().findGalleryElementByName("Measurement Chart", Template.class, false));
		assertNotNull(gallery().findGalleryElementByName("Summary Portfolio", Portfolio.class, false));
	}

	@Test
	void doubleClickOnATemplateOpensItsReportEditor() {
		TreeItem item = Ui.select(tree, "Templates", "Statistics", "Session Statistics");
		Event event = new Event();
		event.item = item;
		// Sends SWT.DefaultSelection with the item set, the event a double-click on a tree item
		// raises.
		tree.notifyListeners(SWT.DefaultSelection, event);
		// Waits up to 30 seconds for exactly one editor; the name comparison drops the "*" that
		// marks a dirty editor.
		assertTrue(Ui.waitFor(() -> page().getEditorReferences().length == 1, 30000));
		assertEquals("Session Statistics", page().getEditorReferences()[0].getPartName().replace("*", ""));
	}

	@Test
	void newCategoryIsMadeInTheSelectedCategory() {
		Ui.select(tree, "Templates");
		// Registered before the menu choice below opens the dialog; it types the name into the
		// dialog's first Text and confirms.
		Ui.onDialog(shell -> {
			Ui.find(shell, Text.class, t -> true).setText(name);
			Ui.press(shell, "OK");
		});
		// Fires the context-menu item that runs NewCategoryAction on the selected Templates node.
		Ui.choose(tree.getMenu(), NewCategoryAction.class);
		assertTrue(new File(gallery().getDirectory(), "Templates/" + name).isDirectory());
		assertNotNull(gallery().findGalleryElementByName(name, TemplateCategory.class, false));
	}

	@Test
	void importTemplateIntoAGalleryWithoutCategoriesMakesTheCategoryFirst() throws Exception {
		// Kept so the finally can point GALLERY_PATH back at the shipped gallery.
		File shipped = gallery().getDirectory();
		File empty = Files.createTempDirectory("gallery").toFile();
		// A directory that holds only Gallery.xml is a gallery with no categories; setting
		// GALLERY_PATH to it and reloading makes it the current gallery.
		FileUtils.copyFileToDirectory(new File(shipped, "Gallery.xml"), empty);
		List<String> imports = new ArrayList<String>();
		try {
			Activator.getDefault().getPreferenceStore().setValue("GALLERY_PATH", empty.getAbsolutePath());
			new ReloadGalleryAction().run();
			// Answers the first question with Yes. The name dialog's handler then registers one
			// more for the dialog that follows its OK, which is recorded and cancelled.
			Ui.answerYes();
			Ui.onDialog(shell -> {
				Ui.find(shell, Text.class, t -> true).setText(name);
				Ui.press(shell, "OK");
				Ui.onDialog(dialog -> {
					imports.add(dialog.getText());
					Ui.press(dialog, "Cancel");
				});
			});
			new ImportTemplateAction().run();
			// The new category is a folder right under the gallery directory; one recorded dialog
			// shows the import went on after the category was made.
			assertTrue(new File(empty, name).isDirectory());
			assertNotNull(gallery().findGalleryElementByName(name, TemplateCategory.class, false));
			assertEquals(1, imports.size());
		} finally {
			// Restored in the finally so that later tests see the shipped gallery again.
			Activator.getDefault().getPreferenceStore().setValue("GALLERY_PATH", shipped.getAbsolutePath());
			FileUtils.deleteDirectory(empty);
		}
	}

	@Test
	void renameGivesTheFolderTheNewName() throws Exception {
		((TemplateCategory) gallery().findGalleryElementByName("Templates", TemplateCategory.class, false))
				.createCategory(name);
		Ui.select(tree, "Templates", name);
		Ui.onDialog(shell -> {
			Ui.find(shell, Text.class, t -> true).setText(name + " renamed");
			Ui.press(shell, "OK");
		});
		// Afterwards only the renamed folder exists; cleanup's prefix match still removes it.
		Ui.choose(tree.getMenu(), RenameGalleryElementAction.class);
		assertTrue(new File(gallery().getDirectory(), "Templates/" + name + " renamed").isDirectory());
		assertFalse(new File(gallery().getDirectory(), "Templates/" + name).exists());
	}

	@Test
	void deleteRemovesTheElementAfterConfirmation() throws Exception {
		((TemplateCategory) gallery().findGalleryElementByName("Templates", TemplateCategory.class, false))
				.createCategory(name);
		Ui.select(tree, "Templates", name);
		// The Yes answer is queued before the delete action asks for confirmation.
		Ui.answerYes();
		Ui.choose(tree.getMenu(), DeleteGalleryElementAction.class);
		assertFalse(new File(gallery().getDirectory(), "Templates/" + name).exists());
		assertNull(gallery().findGalleryElementByName(name, TemplateCategory.class, false));
	}

	@Test
	void newPortfolioThenAddToPortfolioLinksTheTemplate() throws Exception {
		Ui.select(tree, "Portfolios");
		Ui.onDialog(shell -> {
			Ui.find(shell, Text.class, t -> true).setText(name);
			Ui.press(shell, "OK");
		});
		Ui.choose(tree.getMenu(), NewPortfolioAction.class);
		File portfolioFolder = new File(gallery().getDirectory(), "Portfolios/" + name);
		assertTrue(portfolioFolder.isDirectory());

		Ui.select(tree, "Templates", "Statistics", "Session Statistics");
		Ui.onDialog(shell -> {
			// The add-to-portfolio dialog has its own tree, in which the handler selects the
			// portfolio just made.
			Ui.select(Ui.find(shell, Tree.class, t -> true), "Portfolios", name);
			Ui.press(shell, "OK");
		});
		Ui.choose(tree.getMenu(), AddToPortfolioAction.class);
		Portfolio portfolio = (Portfolio) gallery().findGalleryElementByName(name, Portfolio.class, false);
		assertEquals(1, portfolio.getTemplateLinks().size());
		// Reads the first .portfolio file in the folder; finding the template's name there shows
		// the link was saved, not only held in the model.
		String saved = Files.readString(portfolioFolder.listFiles((d, n) -> n.endsWith(".portfolio"))[0].toPath());
		assertTrue(saved.contains("Session Statistics"), saved);
	}

	@Test
	void copyAndPasteATemplateIntoACategory() throws Exception {
		((TemplateCategory) gallery().findGalleryElementByName("Templates", TemplateCategory.class, false))
				.createCategory(name);
		Ui.select(tree, "Templates", "Statistics", "Session Statistics");
		// The copy runs with the template selected, the paste with the target category selected.
		Ui.choose(tree.getMenu(), CopyGalleryElementAction.class);
		Ui.select(tree, "Templates", name);
		Ui.choose(tree.getMenu(), PasteGalleryElementAction.class);
		File copy = new File(gallery().getDirectory(), "Templates/" + name + "/Session Statistics");
		// The pasted template keeps its folder name and its .jasper file.
		assertTrue(new File(copy, "Session Statistics.jasper").isFile());
	}

	@Test
	void revertToDefaultDropsTheUserSettings() throws Exception {
		Template template = sessionStatistics();
		// resolve, then createMetadataFile, gives the template user metadata, so the revert has
		// something to drop.
		template.resolve();
		template.createMetadataFile();
		assertTrue(template.hasUserMetadata());
		Ui.select(tree, "Templates", "Statistics", "Session Statistics");
		Ui.choose(tree.getMenu(), ReverttoDefaultAction.class);
		assertFalse(template.hasUserMetadata());
	}

	@Test
	void runWithIReportStartsTheDesignerOnTheTemplateDesign() throws Exception {
		Path folder = Files.createTempDirectory("ireport");
		Path args = folder.resolve("args");
		Path tool = folder.resolve("ireport");
		// A shell script that writes each argument it gets on its own line to args is set as the
		// designer tool, so the test can read what was launched.
		Files.writeString(tool, "#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args + "\n");
		tool.toFile().setExecutable(true);
		Activator.getDefault().getPreferenceStore().setValue("IREPORT_TOOL_PATH", tool.toString());
		try {
			Ui.select(tree, "Templates", "Statistics", "Session Statistics");
			Ui.choose(tree.getMenu(), RunWithIReport.class);
			// The args file appears only once the script has run, hence the 10-second wait; its
			// one line must be the template's design file path.
			assertTrue(Ui.waitFor(() -> Files.exists(args), 10000));
			assertEquals(sessionStatistics().getTemplateFilePath(), Files.readString(args).trim());
		} finally {
			// Cleared in the finally so no later run launches the script.
			Activator.getDefault().getPreferenceStore().setValue("IREPORT_TOOL_PATH", "");
			FileUtils.deleteDirectory(folder.toFile());
		}
	}

	private static TemplateCategory templates() {
		return (TemplateCategory) gallery().findGalleryElementByName("Templates", TemplateCategory.class, false);
	}

	@Test
	void openFromTheMenuOpensAPortfolioIntoReportEditors() {
		Ui.select(tree, "Portfolios", "Summary Portfolio");
		// On the shipped Summary Portfolio the action opens two report editors.
		Ui.choose(tree.getMenu(), NewSubReportAction.class);
		assertTrue(Ui.waitFor(() -> page().getEditorReferences().length == 2, 30000));
	}

	@Test
	void importTemplateCopiesItIntoTheSelectedCategory() throws Exception {
		templates().createCategory(name);
		Ui.select(tree, "Templates", name);
		Ui.onDialog(shell -> {
			List<Text> texts = new ArrayList<Text>();
			// The predicate adds each Text and returns false, so this find is used only to collect
			// the dialog's Text widgets in order; its result is ignored.
			Ui.find(shell, Text.class, t -> texts.add(t) && false);
			// The first field takes the template's source directory, the second the name of the
			// imported template.
			texts.get(0).setText(sessionStatistics().getDirectory().getAbsolutePath());
			texts.get(1).setText("Imported");
			Ui.press(shell, "OK");
		});
		Ui.choose(tree.getMenu(), ImportTemplateAction.class);
		// The import lands inside the selected category under the typed name.
		assertTrue(new File(gallery().getDirectory(), "Templates/" + name + "/Imported/Session Statistics.jasper").isFile());
		assertNotNull(gallery().findGalleryElementByName("Imported", Template.class, false));
	}

	@Test
	void importCategoryBringsInItsTemplates() {
		Ui.onDialog(shell -> {
			List<Text> texts = new ArrayList<Text>();
			Ui.find(shell, Text.class, t -> texts.add(t) && false);
			// In the category dialog the second field is the new category's name and the first the
			// source folder.
			texts.get(1).setText(name);
			texts.get(0).setText(new File(gallery().getDirectory(), "Templates/Statistics").getAbsolutePath());
			Ui.press(shell, "OK");
		});
		new ImportCategoryAction().run();
		// The source category's templates are copied under a new category with this test's name.
		assertTrue(new File(gallery().getDirectory(), "Templates/" + name + "/Session Statistics/Session Statistics.jasper").isFile());
		assertNotNull(gallery().findGalleryElementByName(name, TemplateCategory.class, false));
	}

	/** Types the directory into the import dialog, notes whether OK is enabled, and cancels. */
	private static void typeDirectory(Shell shell, String directory, List<Boolean> okEnabled) {
		try {
			Ui.find(shell, Text.class, t -> true).setText(directory);
			okEnabled.add(Ui.find(shell, Button.class, b -> b.getText().equals("OK")).isEnabled());
		} finally {
			Ui.press(shell, "Cancel");
		}
	}

	@Test
	void importDialogsTakeATypedDirectory() {
		List<Boolean> okEnabled = new ArrayList<Boolean>();
		// a directory typed with a trailing separator, as a shell's completion gives it
		String statistics = new File(gallery().getDirectory(), "Templates/Statistics").getAbsolutePath();
		Ui.onDialog(shell -> typeDirectory(shell, statistics + File.separator, okEnabled));
		new ImportCategoryAction().run();
		String template = sessionStatistics().getDirectory().getAbsolutePath();
		Ui.select(tree, "Templates", "Statistics");
		Ui.onDialog(shell -> typeDirectory(shell, template + File.separator, okEnabled));
		Ui.choose(tree.getMenu(), ImportTemplateAction.class);
		// a template chosen in the gallery leaves the dialog without a destination category
		Ui.select(tree, "Templates", "Statistics", "Session Statistics");
		Ui.onDialog(shell -> typeDirectory(shell, template, okEnabled));
		Ui.choose(tree.getMenu(), ImportTemplateAction.class);
		// Both directories typed with a trailing separator enable OK; with a template rather than
		// a category selected, OK stays disabled.
		assertEquals(List.of(true, true, false), okEnabled);
	}

	@Test
	void addTemplateLinksTheChosenTemplateToTheSelectedPortfolio() throws Exception {
		((TemplateCategory) gallery().findGalleryElementByName("Portfolios", TemplateCategory.class, false))
				.createPortfolio(name).saveProtfoliofile();
		// The portfolio is made and saved outside the view, so the gallery is reloaded before the
		// view can show it.
		new ReloadGalleryAction().run();
		Ui.select(tree, "Portfolios", name);
		Ui.onDialog(shell -> {
			Ui.select(Ui.find(shell, Tree.class, t -> true), "Templates", "Statistics", "Session Statistics");
			Ui.press(shell, "OK");
		});
		Ui.choose(tree.getMenu(), AddTemplateAction.class);
		Portfolio portfolio = (Portfolio) gallery().findGalleryElementByName(name, Portfolio.class, false);
		assertEquals(1, portfolio.getTemplateLinks().size());
	}
}
