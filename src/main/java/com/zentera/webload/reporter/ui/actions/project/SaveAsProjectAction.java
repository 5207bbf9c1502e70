/*
 * Carries out "Save As" for the project. It first lets the project model pick a new location, then
 * moves every open editor's report to the project's new directory and saves all editors without
 * prompting. If `doSaveAs` returns false the action stops before any editor is touched.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchImages;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.slf4j.LoggerFactory;

/**
 * Save As report
 *
 */
public class SaveAsProjectAction extends Action  {
	/**
	 * Supplies the active page whose editors are re-targeted; with no window, `run` does nothing.
	 */
	private IWorkbenchWindow window;

	/**
	 * Constructor - set action
	 * 
	 * @param window
	 */
	public SaveAsProjectAction (IWorkbenchWindow window) {
	   setText ("Save &As Report...");
	   setActionDefinitionId("org.eclipse.ui.file.saveAs");
	   setToolTipText(WorkbenchMessages.SaveAs_toolTip); 
	   setId("saveAs"); 
	   setImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT"));
	   setDisabledImageDescriptor(WorkbenchImages.getImageDescriptor("IMG_ETOOL_SAVEAS_EDIT_DISABLED"));
	   this.window=window;
		}	   
	
	@Override
	public void run() {
		if (window==null) 
			return;
		LoggerFactory.getLogger(this.getClass()).debug("Start Save As Project (report) Action");
		// A false result, from a cancel or a failure, leaves all editors as they were.
		if (!ServiceLocator.getModelServiceProvider().getProjectModel().doSaveAs())
			return;
			
		IWorkbenchPage page = window.getActivePage();

		if (page != null) {
			IEditorReference[] references = page.getEditorReferences();

			// Each editor input is cast to `Report`; a failure on one editor is shown in a dialog
			// and the loop moves on to the next one.
			for (int i = 0; i < references.length; i++) {
            	try {
            		//change properties of all reports
            		((Report)references[i].getEditorInput()).saveAs(
            				ServiceLocator.getModelServiceProvider().getProjectModel().getDirectory());
            	} catch (PartInitException e) {
            		MessageUtils.showError(PlatformUI.getWorkbench().getDisplay()
							.getActiveShell(), "Error saving report", e);
            	} catch (SaveException e) {
            		MessageUtils.showError(PlatformUI.getWorkbench().getDisplay()
							.getActiveShell(), "Error saving report", e);
            	}
			}
			// `false` saves every dirty editor without a confirmation prompt, after all of them
			// point at the new directory.
			page.saveAllEditors(false);
		}
	}
}
