/*
 * Opens the project settings dialog with the project's children and name. It applies the edited
 * name unless the user cancels. When the dialog returns code 16, it also runs a new generation in
 * place.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.selection.ProjectSettingSelectionDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

public class SettingsProjectAction extends Action implements IWorkbenchWindowActionDelegate {
	
	public SettingsProjectAction () {

	    super(Messages.SettingsProjectAction_0);
	    setId("actions.SettingsProjectAction");
	    setImageDescriptor(Activator.getImageDescriptor("icons/actions/report_settings.png"));
		}

	@Override
	public void run() {
		 run(null);
	}


	@Override
	public void run(IAction action) {
		LoggerFactory.getLogger(this.getClass()).debug("Start Settings Project Action");
		ProjectReport projectReport = ServiceLocator.getModelServiceProvider().getProjectModel();
		// The current name seeds the dialog so the user edits it rather than retyping it.
		String projectName = projectReport.getName();
		ProjectSettingSelectionDialog dialog = new ProjectSettingSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),projectReport.getChildren(),projectName);
		int result = dialog.open();
		// Only the cancel code discards changes; every other return code at least stores the
		// dialog's name.
		if (result == IDialogConstants.CANCEL_ID) {
			return;
		}
		projectReport.setName(dialog.getName());
		// Update filters and generate report
		if (result == 16) {
			GenerateProjectAction generateReportAction = new GenerateProjectAction(false);
			// The `GenerateProjectAction` runs through its own `run()`, not inside a progress
			// dialog as it does in the publish action.
			generateReportAction.run();
		}
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
