/*
 * Opens a report picked from the recent-reports list, either from a menu or by double-clicking.
 * run takes the first selected element and ignores anything that is not a RecentProjectLink. If
 * the link's file exists, the project model opens it. Otherwise the user is told the report is
 * missing and may remove the stale entry from the history. The shell passed to the constructor is
 * the parent of that prompt.
 */
package com.zentera.webload.reporter.ui.actions.recent;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.model.recent.RecentProjectLink;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

public class OpenRecentReportAction extends SelectionListenerAction implements IDoubleClickListener {

	/**
	 * Parent shell for the missing-report question dialog; it is stored exactly as the constructor
	 * received it.
	 */
	private Shell shell;

	public OpenRecentReportAction(Shell shell) {
		super("Open Report");
		setImageDescriptor(Activator.getImageDescriptor("icons/toolbar/open_report.png"));
		setId("OpenRecentProject");	
		this.shell = shell;
	}

	@Override
	public void run() {
		LoggerFactory.getLogger(getClass()).debug("Start Open Recent Report Action");
		RecentHistoryHolder reportHistory = ServiceLocator.getModelServiceProvider().getRecentReportsHistory();
		IStructuredSelection selection = getStructuredSelection();
		
		if(!(selection.getFirstElement() instanceof RecentProjectLink))
			return;
		
		RecentProjectLink recentProject = (RecentProjectLink) selection.getFirstElement();
		File projectFile = new File(recentProject.getProjectFile());
		// The existence check decides between opening the report and offering to clean up the
		// history; neither branch changes the history when the file is present.
		if(projectFile.exists()) {
			try {
				ServiceLocator.getModelServiceProvider().getProjectModel().openProject(projectFile, false);
			} catch (Exception e) {
				// On any exception the error is shown first and then closeProject is called, so a
				// failed open always ends with the model's close step.
				MessageUtils.showError("Could not open report for the following reason: ", e);
				ServiceLocator.getModelServiceProvider().getProjectModel().closeProject();
			}
		}
		else {
			// The file path is joined directly to the localized body text, and no separator is
			// added here.
			String msg = "Report : " +projectFile+ Messages.ReportsView_report_does_not_exist_error_body;
			LoggerFactory.getLogger(getClass()).debug(msg);
			MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			messageBox.setMessage(msg);
			messageBox.setText(Messages.ReportsView_report_does_not_exist_error_title);
			
			int result = messageBox.open();
			// Any answer other than yes, including dismissing the dialog, keeps the stale entry in
			// the history.
			if(result == SWT.YES){
				reportHistory.removeRecentElement(recentProject);
			}
		}
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		// Delegates to run, which uses the selection the action last received as a selection
		// listener and not the event's own selection, so the action must be registered as a
		// selection listener on the same viewer.
		run();
	}
}
