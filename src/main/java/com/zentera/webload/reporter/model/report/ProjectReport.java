package com.zentera.webload.reporter.model.report;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.interfaces.IProjectReference;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.recent.RecentProjectLink;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.SaveAsDialog;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <code>ProjectReport.java</code>,
 * contains all the global report information, contains list of report objects
 * ,and can load them from file,contains information for open report editor.
 */
public class ProjectReport extends ChangeNotifier implements XmlSerializable, IProjectReference {
	/**
	 * Shared by all instances, so each unnamed project gets a distinct number that is never reused
	 * while the class is loaded, even after closeProject clears the name.
	 */
	private static int projectCounter = 1;
	private Logger log = LoggerFactory.getLogger(ProjectReport.class);
	private File directory;
	private boolean isDirty;
	private String name;
	private ArrayList<IProjectReference> openReportEditors;
	private File projectFile;
	private ArrayList<ReportLink> reportLinks;
	private boolean publishDescription = true;
	private boolean publishValidation = true;

	/**
	 * Constructor for <code>ProjectReport</code>. Prepare empty properties.
	 */
	public ProjectReport() {
		// Both lists start empty rather than null, so hasChildren, validateProject and the save
		// loops work before any load.
		openReportEditors = new ArrayList<IProjectReference>();
		reportLinks = new ArrayList<ReportLink>();
	}

	private void addLinkToHistory() {
		RecentProjectLink recentProjectLink = new RecentProjectLink(projectFile);

		ServiceLocator.getModelServiceProvider().getRecentReportsHistory().addRecentElement(recentProjectLink);
	}

	/**
	 * Set the report open report editors list.
	 *
	 * @param reportEditors
	 *            Open Report editors list Information.
	 */
	public void setOpenReportEditors(ArrayList<IProjectReference> reportEditors) {
		openReportEditors = reportEditors;
		setDirty(true);
	}

	/**
	 * Add the report editor to the report editors list ,and notify listeners for
	 * the change.
	 *
	 * @param reportEditor
	 *            New editor add to the report.
	 */
	public void addReportEditor(ReportEditor reportEditor) {
		openReportEditors.add(reportEditor);
		isDirty = true;
		// Sets isDirty directly and fires "ProjectChange" with the editor as new value, rather
		// than the "ProjectSave" event that setDirty sends.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "ProjectChange", null, reportEditor); //$NON-NLS-1$
		notifyChanged(event);
	}

	/**
	 * Close the report with or without saving the information.
	 *
	 * @return true if closed an false if not .
	 */
	public boolean close() {
		// isDirty() also counts any dirty editor on the active page, so the prompt shows even if
		// only a sub report changed.
		if (isDirty()) {
			String[] buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL };
			String message = NLS.bind(Messages.ProjectReport_0, getName());
			MessageDialog dialog = new MessageDialog(
					PlatformUI.getWorkbench().getDisplay().getActiveShell(), Messages.ProjectReport_1, null,
					message, MessageDialog.QUESTION, buttons, 0);
			// The dialog returns the button index: 0 is yes, 1 is no, 2 is cancel, and -1 means
			// the dialog was dismissed without a button.
			int choise = dialog.open();
			WorkbenchPage page;
			switch (choise) {
			case 0: {
				log.debug("On close Report :{}.Save before closing.", getName()); //$NON-NLS-1$
				page = (WorkbenchPage)PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					// With no project file yet, a save-as dialog is shown first, and editors are
					// saved only after that succeeds, so cancelling it aborts the close.
					if (!hasProjectFile() && page != null) {
						if (doSaveAs()) {
							page.saveAllEditors(false);
						}
						else {
							return false;
						}
					}
					else {
						// Duplicate sub report names would collide as files in the report
						// directory, so the close is refused rather than saved.
						if (validateProject()) {
							page.saveAllEditors(false);
							doSave();
						}
						else {
							return false;
						}
					}
				break;
			}
			case 1:
				break;
			case -1:
			case 2:
				return false;
			default:
				break;
			}
		}

		closeProject();
		return true;
	}

	/**
	 * Close the original open editor report.
	 */
	public void closeProject() {
		// Clearing the name makes the next getName() produce a fresh counter-based name for the
		// empty project.
		name = null;
		reset(true);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		// The argument -1 is passed unchanged to the database service; its meaning is not defined
		// here.
		ServiceLocator.getDatabaseServiceProvider().removeSession(-1);
		setDirty(false);
		log.debug("Report closed :{}", getName()); //$NON-NLS-1$
	}

	/**
	 * Create name for the report file.
	 *
	 * @param rootName
	 *            input file name.
	 * @return the new name that created.
	 */
	public String createChartName(String rootName) {
		// Suffixes start at 2; for example with "Chart" and "Chart 2" open, the result is "Chart
		// 3".
		int bakNumber = 1;
		boolean nameExists = false;
		String reportName = rootName;
		do {
			nameExists = false;
			// The for loop keeps scanning after a match, so a name built mid-pass is checked only
			// against later editors; the do-while repeats until a whole pass finds no clash.
			for (IProjectReference editor : openReportEditors) {

				// Every child is cast to ReportEditor, so the list must hold only editors.
				if (reportName.equalsIgnoreCase(((ReportEditor)editor).getEditorInput().getName())) {
					nameExists = true;
					bakNumber++;
					reportName = rootName + " " + bakNumber; //$NON-NLS-1$
				}
			}
		} while (nameExists);

		return reportName;
	}

	/**
	 * Delete the project file from storage.
	 *
	 * @param projectFileToDelete
	 *            File to delete from storage.
	 */
	public boolean deleteProject(File projectFileToDelete) {
		File directory;
		// if file name is this project file close editor that use that project file.
		if (projectFileToDelete.equals(getProjectFile())) {
			directory = getDirectory();
			// Clearing the flag lowers only the project's own dirty state; dirty editors can still
			// trigger the save prompt.
			isDirty = false;
			boolean confirm = close();
			if (!confirm) {
				return false;
			}
		}
		else {
			String nameFile = FilenameUtils.getBaseName(projectFileToDelete.getName());
			// The report directory sits beside the project file and has the file's base name, for
			// example "a.report" beside directory "a".
			directory = new File(projectFileToDelete.getParentFile(), nameFile);
		}
		try {
			// delete project file
			FileUtils.forceDelete(projectFileToDelete);
			// if directory can be located remove the directory and all it's content.
			if (directory != null && directory.exists()) {
				FileUtils.deleteDirectory(directory);
			}
			else {
				log.error("Delete froject :{}  .failed to get report directory." //$NON-NLS-1$
						, projectFileToDelete);
			}
		}
		catch (IOException e) {
			log.error("Delete froject {} stoped .failed to delete directories."//$NON-NLS-1$
					, projectFileToDelete, e);
		}
		// Delete errors are only logged, so true means the user did not cancel the close, not that
		// every file is gone.
		return true;
	}

	/**
	 * Save the report project information on storage.
	 */
	public void doSave() {
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(Messages.ProjectReport_Saving_Report);
		log.info("doSave Report : " + this.getName()); //$NON-NLS-1$
		try {
			save();
			// The dirty flag is cleared only on success; on failure the error is shown and the
			// status message is left as "saving".
			isDirty = false;
		}
		catch (SaveException e) {
			MessageUtils.showError(Messages.ProjectReport_6, e);
			return;
		}
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(NLS.bind(Messages.ProjectReport_7, getName()));
	}

	/**
	 * Save the report project information on storage.<br/>
	 * Open window for get new folder location from user.
	 *
	 * @return true if seccssed to save an false if not.
	 */
	public boolean doSaveAs() {
		if (!validateProject()) {
			return false;
		}
		boolean newdir = false;
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(Messages.ProjectReport_Saving_Report);
		log.info("doSaveAs Report : " + this.getName()); //$NON-NLS-1$
		String reportsPath = ServiceLocator.getUIServiceProvider().getReportsPath();
		// Right after another dialog (e.g. the question on close) no shell may be active yet; the
		// dialogs below need a parent, so the window is taken then.
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}
		// The dialog repeats until the user picks a free location or agrees to overwrite;
		// cancelling at any time returns false.
		while (newdir == false) {
			SaveAsDialog dialog = new SaveAsDialog(shell, getName()
					,reportsPath);
			int resultSaveAs = dialog.open();
			if (resultSaveAs != SWT.OK) {
				return false;
			}
			String newName = dialog.getName();
			reportsPath = dialog.getPath();
			// The chosen path is stored before saving, and saveAs reads it back from the service.
			ServiceLocator.getUIServiceProvider().setReportsPath(reportsPath);

			File saveAsDir = new File(reportsPath, newName);
			if (getDirectory() != null) {
				// Choosing the current directory turns this into an ordinary save in place, and
				// false is returned even when that save succeeds.
				if (getDirectory().equals(saveAsDir)) {
					WorkbenchPage page = (WorkbenchPage)PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage();
						if (!hasProjectFile() && page != null) {
							if (doSaveAs()) {
								page.saveAllEditors(false);
							}
						}
						else {
							if (validateProject()) {
								page.saveAllEditors(false);
							}
							doSave();
						}
					return false;
				}
			}

			if (saveAsDir.exists()) {
				MessageBox messageBox = new MessageBox(shell,
						SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				messageBox.setMessage(NLS.bind(Messages.ProjectReport_9 + Messages.ProjectReport_10, reportsPath,
						newName));
				messageBox.setText(Messages.application_title);
				int result = messageBox.open();
				if (result == SWT.YES) {
					try {
						// The existing directory is removed before the name is set, so an
						// overwrite cannot be undone once it starts.
						FileUtils.deleteDirectory(saveAsDir);
						setName(newName);
						newdir = true;
					}
					catch (IOException e) {
						MessageUtils.showError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
								Messages.ProjectReport_11 + newName, e);
						return false;
					}
				}
			}
			else {
				setName(newName);
				newdir = true;
			}
		}
		// Detaching from the old file and directory makes saveProjectFile create a new
		// project file under the new location; open editors are kept.
		if (getDirectory() != null) {
			reset(false);
		}
		try {
			saveAs(ServiceLocator.getUIServiceProvider().getReportsPath());
			isDirty = false;
			ServiceLocator.getUIServiceProvider().getStatusLine()
					.setMessage(NLS.bind(Messages.ProjectReport_12, getName()));
			log.debug(NLS.bind(Messages.ProjectReport_12, getName()));
			return true;
		}
		catch (SaveException e) {
			MessageUtils.showError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					Messages.ReportEditor_6 + getName(), e);
			return false;
		}
	}

	@Override
	public ArrayList<IProjectReference> getChildren() {
		return openReportEditors;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCollectionXmlTag() {
		return null;
	}

	/**
	 * Get the report directory,for files .
	 *
	 * @return report directory.
	 */
	public File getDirectory() {
		return directory;
	}

	@Override
	public Image getImage() {
		return Activator.getDefault().getImage("webload.reporter.model.ProjectReport"); //$NON-NLS-1$
	}

	/**
	 * get the name of the Report if the name is null set it to new Report with the
	 * project counter value.
	 *
	 * @return Report name
	 */
	public String getName() {
		if (name != null) {
			return name;
		}
		// For example, with a counter of 3 the name becomes the message prefix followed by 3, and
		// the counter becomes 4.
		name = Messages.ProjectReport_13 + (projectCounter++);
		return name;
	}

	/**
	 * Return true if report description should be published to report display. else
	 * return false.
	 *
	 * @return publish description value.
	 */
	public boolean isPublishDescription() {
		return publishDescription;
	}

	/**
	 * Set if report description should be published to report display.
	 *
	 * @param publishDescription published description state.
	 */
	public void setPublishDescription(boolean publishDescription) {
		this.publishDescription = publishDescription;
	}

	/**
	 * return true if report validation should be published to report display. else
	 * return false.
	 *
	 * @return publish validation value.
	 */
	public boolean isPublishValidation() {
		return publishValidation;
	}

	/**
	 * Set if report validation should be published to report display.
	 *
	 * @param publishValidation published validation state.
	 */
	public void setPublishValidation(boolean publishValidation) {
		this.publishValidation = publishValidation;
	}

	@Override
	public IProjectReference getParent() {
		return null;
	}

	/**
	 * Get project file if exist.
	 *
	 * @return project file otherwise return null.
	 */
	public File getProjectFile() {
		return projectFile;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getXmlTag() {
		return "project"; //$NON-NLS-1$
	}

	@Override
	public boolean hasChildren() {
		if (openReportEditors.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Does the file has the project files;
	 *
	 * @return true if it has false if not.
	 */
	public boolean hasProjectFile() {
		if (projectFile != null) {
			return true;
		}
		return false;
	}

	/**
	 * does the file has unsaved data.
	 *
	 * @return true if file has unsaved data or false if all saved.
	 */
	public boolean isDirty() {
		// With no active page, false is returned even if the project's own flag is set.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (page == null) {
			return false;
		}
		IEditorReference[] references = page.getEditorReferences();
		for (int i = 0; i < references.length; i++) {
			if (references[i].isDirty()) {
				return true;
			}
		}
		return isDirty;
	}

	/**
	 * Load data from xml file and will add the file to recent history if load is
	 * seccssed.
	 *
	 * @param fProjectFile
	 *            the file contain the data.
	 * @param addToHistory
	 * @throws LoadException
	 *             if could not load the report.
	 */
	private void load(File fProjectFile, Boolean addToHistory) throws LoadException {
		log.info("Loading report file from: " + fProjectFile); //$NON-NLS-1$
		// The field is set before the existence check, so a failed load still leaves projectFile
		// pointing at the missing file.
		projectFile = fProjectFile;
		if (!projectFile.exists()) {
			throw new LoadException("report file not exist : " + fProjectFile); //$NON-NLS-1$
		}

		// Get the report name from report file name
		name = FilenameUtils.getBaseName(fProjectFile.getName());
		Document document = XmlUtils.loadDocumentFromFile(projectFile);
		if (document != null) {
			loadFromXml(document.getDocumentElement());
		}
		else {
			throw new LoadException("Error loading XML report file : " + projectFile); //$NON-NLS-1$
		}
		// The sub report directory must already exist beside the file, named after its base name,
		// or the load fails after the links have been read.
		directory = new File(fProjectFile.getParentFile(), name);
		if ((directory == null) || (!directory.isDirectory())) {
			log.error(Messages.Report_ErrorLoading_InvalidDir);
			throw new LoadException(Messages.Report_ErrorLoading_InvalidDir);
		}
		else {
			if (addToHistory) {
				addLinkToHistory();
			}
			log.info("report {} loaded successfully from {}", this, fProjectFile); //$NON-NLS-1$
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadFromXml(Element rootElement) throws LoadException {
		if (rootElement == null) {
			throw new LoadException("Error loading report from XML Document,root element not found"); //$NON-NLS-1$
		}
		if (!rootElement.getNodeName().equals(getXmlTag())) {
			// A root tag of "report" is rejected explicitly so older files give a clearer error.
			if (rootElement.getNodeName().equals("report")) { //$NON-NLS-1$
				throw new LoadException("This file format is not supported anymore."); //$NON-NLS-1$
			}
			throw new LoadException("Error loading report from XML Document, could not extract root element"); //$NON-NLS-1$
		}
		// getElementsByTagName searches all descendants, not only direct children, and each link
		// is appended to any links already held.
		NodeList reportNodes = rootElement.getElementsByTagName("reportLink"); //$NON-NLS-1$
		for (int i = 0; i < reportNodes.getLength(); i++) {
			Element element = (Element)reportNodes.item(i);
			ReportLink reportLink = new ReportLink(element);
			reportLinks.add(reportLink);
			log.debug("loadFromXml :Add chart to Report : " + reportLink.getReportFile()); //$NON-NLS-1$
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serializeToXml(Element parent, Document document) {
		Element reportElement = document.createElement(getXmlTag());

		for (ReportLink reportLink : reportLinks) {
			reportLink.serializeToXml(reportElement, document);
		}

		if (parent != null) {
			parent.appendChild(reportElement);
		}
		else {
			document.appendChild(reportElement);
		}
	}

	/**
	 * Open a project from a file.
	 *
	 * @param projectFile
	 *            A Project File.
	 * @param addToHistory
	 *            Add the location of the report to the history.
	 * @throws LoadException
	 *             If failed at load stage.
	 */
	public void openProject(File projectFile, boolean addToHistory) throws LoadException {
		// An open project is closed first, which may prompt to save; if the user cancels, nothing
		// is loaded.
		boolean confirm = close();
		if (!confirm) {
			return;
		}

		log.debug("openProject from : " + projectFile); //$NON-NLS-1$
		load(projectFile, addToHistory);

		for (ReportLink reportLink : reportLinks) {
			String reportFileName = reportLink.getReportFile();
			File file = new File(reportFileName);
			File reportFile = null;
			// Relative link paths are resolved against the project directory.
			if (!file.isAbsolute()) {
				reportFile = new File(directory, reportLink.getReportFile());
			}
			else {
				reportFile = file;
			}

			if (!reportFile.exists()) {
				MessageUtils.showError(Messages.ProjectReport_19 + reportFile);
				continue;
			}
			final Report report = new Report();
			try {
				report.load(reportFile.getAbsolutePath());
			}
			catch (LoadException e) {
				// A report whose session is gone stops opening all remaining reports, not just
				// this one.
				if (e.getMessage() != null && e.getMessage().endsWith("no longer exists in the sessions repository.")) { //$NON-NLS-1$
					break;
				}
				MessageUtils.showError(Messages.ProjectReport_20, e);
				continue;
			}
			BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), new Runnable() {
				@Override
				public void run() {
					ReportEditor.openNewEditor(report);
				}
			});
		}
		// Opening editors may mark the project dirty, so it is cleared after all of them are open.
		setDirty(false);
	}

	private void removeLinkFromHistory() {
		RecentProjectLink recentReportLink = new RecentProjectLink(projectFile);
		ServiceLocator.getModelServiceProvider().getRecentReportsHistory().removeRecentElement(recentReportLink);
	}

	/**
	 * Remove the report editor from the report editors list(close).
	 *
	 * @param reportEditor
	 *            Editor to remove from the report.
	 */
	public void removeReportEditor(ReportEditor reportEditor) {
		openReportEditors.remove(reportEditor);
		setDirty(true);
		// When the last editor is closed, the session selection is cleared.
		if (openReportEditors.isEmpty()) {
			TemplateUtils.setSessionSelected(false);
		}
	}

	private void renameProject() throws SaveException {
		// The history entry is keyed by the old file, so it must be removed before projectFile
		// changes.
		removeLinkFromHistory();
		File newDirectory = new File(projectFile.getParent(), getName());
		File newReportFile = new File(projectFile.getParent(),
				getName() + "." + //$NON-NLS-1$
						"report"); //$NON-NLS-1$

		if (newReportFile.exists()) {
			throw new SaveException(NLS.bind(Messages.Report_ErrorRename_DirectoryExists, getName()));
		}
		if (!projectFile.renameTo(newReportFile)) {
			throw new SaveException(Messages.Report_ErrorRename_CannotRenameDir + newReportFile.getName());
		}

		// projectFile is updated before the directory rename, so if that rename fails, the file
		// has already moved but the directory has not.
		projectFile = newReportFile;

		if (!directory.renameTo(newDirectory)) {
			throw new SaveException(Messages.Report_ErrorRename_CannotRenameDir + newDirectory.getName());
		}
		directory = newDirectory;
		// update project path to all opened reports ,so reports that rename their
		// files will get updated directory.
		for (IProjectReference editor : openReportEditors) {
			Report report = (Report)((ReportEditor)editor).getEditorInput();
			report.changeProjectDir(directory);
		}
	}

	private void reset(boolean resetAll) {
		projectFile = null;
		directory = null;
		reportLinks.clear();
		if (resetAll) {
			openReportEditors.clear();
		}
		publishDescription = true;
		publishValidation = true;
	}

	/**
	 * Save the project report to project file.
	 *
	 * @throws SaveException
	 *             If failes during the saving process.
	 */
	private void save() throws SaveException {
		log.info("Started saving report {}.", this); //$NON-NLS-1$
		// if project file name is not equals to project name then rename
		if (!FilenameUtils.getBaseName(projectFile.getName()).equals(getName())) {
			renameProject();
		}
		// delete sub reports that are no longer open in an editor
		for (ReportLink reportLink : reportLinks) {
			boolean reportRemain = false;
			for (IProjectReference editor : openReportEditors) {
				Report report = (Report)((ReportEditor)editor).getEditorInput();
				File reportFile = report.getReportFile();
				// Links are matched by file name only, against the names stored when the file was
				// last saved.
				if (reportFile != null && reportFile.getName().equals(reportLink.getReportFile())) {
					reportRemain = true;
					break;
				}
			}
			if (!reportRemain) {
				File reportLinkFile = new File(directory, reportLink.getReportFile());
				Report reporToDelete = new Report();
				try {
					reporToDelete.load(reportLinkFile.getAbsolutePath());
					reporToDelete.delete();
				}
				catch (LoadException e) {
					// failed to load the report. delete only the report file without directory.
					log.error("failed to load the report. delete only the report file without directory : " //$NON-NLS-1$
							+ reportLinkFile, e);
					// If the report cannot be loaded, only its file is deleted and any folder it
					// owns is left in place.
					reportLinkFile.delete();
				}
			}
		}
		saveProjectFile();
		addLinkToHistory();
	}

	/**
	 * Save the project to new location.
	 *
	 * @param reportsPath
	 *            Project save location.
	 * @throws SaveException
	 *             if save failed.
	 */
	private void saveAs(String reportsPath) throws SaveException {
		log.info("Started saving report {} to {}", this, reportsPath); //$NON-NLS-1$
		File parentDirectory = new File(reportsPath);
		if (!parentDirectory.isDirectory()) {
			throw new SaveException(Messages.Report_ErrorSaving_CouldNotOpenDirectory);
		}
		// The target directory must not exist yet; doSaveAs has already deleted any directory the
		// user agreed to overwrite.
		directory = new File(parentDirectory, getName());
		if (directory.exists()) {
			String msg = NLS.bind(
					"Error saving report {0}, could not create report directory {1}", this, directory); //$NON-NLS-1$
			log.error(msg);
			throw new SaveException(msg);
		}
		if (!directory.mkdir()) {
			String err = NLS.bind(
					"Error saving report {0}, could not create report directory under {1}", this, parentDirectory); //$NON-NLS-1$
			log.error(err);
			throw new SaveException(err);
		}

		saveProjectFile();
		addLinkToHistory();
	}

	/**
	 * Save project information to the project file.
	 *
	 * @throws SaveException
	 *             if save failed.
	 */
	private void saveProjectFile() throws SaveException {
		// Links are rebuilt from the open editors, one "name.subrpt" per editor, so the saved file
		// lists only open reports.
		reportLinks.clear();

		for (IProjectReference editor : openReportEditors) {
			Report report = (Report)((ReportEditor)editor).getEditorInput();
			String reportFileName = null;
			reportFileName = report.getName() + "." + "subrpt"; //$NON-NLS-1$ //$NON-NLS-2$
			reportLinks.add(new ReportLink(reportFileName));
		}

		// A null projectFile means save-as or first save; the file is created beside the directory
		// and named after it.
		if (projectFile == null) {
			log.info("Creating new ProjectFile for report: {} under {}", this, directory.getParent()); //$NON-NLS-1$
			projectFile = new File(directory.getParent(),
					getName() + "." + "report"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				projectFile.createNewFile();
			}
			catch (IOException e) {
				String msg = NLS.bind("Error saving report {0}, could not create report file {1}", this, projectFile); //$NON-NLS-1$
				log.error(msg, e);
				throw new SaveException(msg, e);
			}
		}

		Document document = XmlUtils.createNewDocument();
		serializeToXml(null, document);
		XmlUtils.saveDocumentToFile(document, projectFile);
	}

	/**
	 * Notify that data changed during the work with file.
	 *
	 * @param state
	 *            the true if there was a change false if not.
	 */
	public void setDirty(boolean state) {
		isDirty = state;
		PropertyChangeEvent event = new PropertyChangeEvent(this, "ProjectSave", null, null); //$NON-NLS-1$
		notifyChanged(event);
	}

	/**
	 * Set the name of the report and notify the change.
	 *
	 * @param newName
	 *            the new name of the report.
	 */
	public void setName(String newName) {
		setName(newName, true);
	}

	/**
	 * Set the name of the report .
	 *
	 * @param newName
	 *            the new name of the report.
	 * @param setDirty
	 *            should notify the change.
	 */
	public void setName(String newName, boolean setDirty) {
		// A null name or an unchanged name is ignored, and the first name set never marks the
		// project dirty.
		if (newName == null || newName.equals(name)) {
			return;
		}
		String oldName = name;
		name = newName;

		if (setDirty && oldName != null) {
			setDirty(true);
		}
	}

	/**
	 * Get the report name as a string.
	 *
	 * @return report name.
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Validate that all the reportsEditors are valid. If one of them has same name
	 * returns false else return true.
	 *
	 * @return true if all the editors are valid false if not.
	 */
	public boolean validateProject() {
		ArrayList<String> subReportsName = new ArrayList<String>();
		for (IProjectReference editor : openReportEditors) {
			Report report = (Report)((ReportEditor)editor).getEditorInput();
			String reportName = report.getName();
			// Names are compared case-sensitively here, while createChartName ignores case.
			if (subReportsName.contains(reportName)) {
				MessageUtils.showError(Messages.ProjectReport_25);
				return false;
			}
			subReportsName.add(reportName);
		}
		return true;
	}

	public void renameSubReport(String oldReportName, String newReportName) {
		// The lookup relies on ReportLink equality, which compares only the file string.
		ReportLink reportLinkToRename = new ReportLink(oldReportName);
		int index = reportLinks.indexOf(reportLinkToRename);
		if (index < 0) {
			return;
		}
		else {
			reportLinks.get(index).setReportFile(newReportName);
		}
	}
}
