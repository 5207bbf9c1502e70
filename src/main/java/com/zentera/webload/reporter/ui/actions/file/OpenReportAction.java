package com.zentera.webload.reporter.ui.actions.file;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.slf4j.LoggerFactory;

/**
 * Implementation of an action delegate that opens a Webload Reporter Saved Report from file system 
 */
public class OpenReportAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * The constructor.
	 */
	public OpenReportAction() {
	}


	/**
	 * The action has been activated. The argument of the method represents the
	 * 'real' action sitting in the workbench UI.
	 * 
	 * @see IWorkbenchWindowActionDelegate#run
	 */
	public void run(IAction action) {
		LoggerFactory.getLogger(getClass()).debug("Opening report action start.");
		FileDialog dialog = new FileDialog(Display.getCurrent()
				.getActiveShell(), SWT.OPEN);
		String[] extensions = { "*.report" };//$NON-NLS-1$
		dialog.setFilterExtensions(extensions);
		// Starts browsing in the last folder used, as kept in the UI provider.
		dialog.setFilterPath(ServiceLocator.getUIServiceProvider().getReportsPath());
		dialog.setText(Messages.OpenReportAction_1);
		
		
		String reportFilePath = dialog.open();
		// A cancelled dialog returns null, which isBlank treats the same as an empty path.
		if(StringUtils.isBlank(reportFilePath)){
			ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(Messages.OpenReportAction_2);
			return;
		}else{
			//save reports path
			String reportsPath = dialog.getFilterPath();
			ServiceLocator.getUIServiceProvider().setReportsPath(reportsPath);
			
		}
		
		LoggerFactory.getLogger(getClass()).debug("Start open saved report. from = "+ reportFilePath);
		
		try {
			// Any exception, not only I/O, is caught so a half-opened project never stays open.
			ServiceLocator.getModelServiceProvider().getProjectModel().openProject( new File(reportFilePath), true);
		} catch (Exception e) {
			MessageUtils.showError(Messages.OpenReportAction_3, e);
			
			//in case of an error close project
			ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
			
			return;
		}
		
		LoggerFactory.getLogger(getClass()).info(reportFilePath + " Saved report loaded successfully");   //$NON-NLS-1$

	}

	public void init(IWorkbenchWindow window) {
	}
}
