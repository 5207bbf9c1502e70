/*
 * Removes an entry from the recent-reports history and deletes the report file first if it is
 * still on disk. run reads the first selected element and does nothing unless it is a
 * RecentProjectLink. For a file that exists, it asks a yes/no question and then calls the project
 * model's deleteProject. The history entry is removed only if the user answered yes and the delete
 * returned true. For a file that is already missing, the entry is dropped with no prompt.
 */
package com.zentera.webload.reporter.ui.actions.recent;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.recent.RecentHistoryHolder;
import com.zentera.webload.reporter.model.recent.RecentProjectLink;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

public class DeleteRecentReport extends SelectionListenerAction {

	public DeleteRecentReport() {
		super("Delete report");
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/delete.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/delete_disabled.gif"));
		setId("DeleteRecentProject");
	}
	
	@Override
	public void run() {
		LoggerFactory.getLogger(getClass()).debug("Start Delete Recent Report Action");
		RecentHistoryHolder reportHistory = ServiceLocator.getModelServiceProvider().getRecentReportsHistory();
		IStructuredSelection selection = getStructuredSelection();
		
		// An empty selection gives null from getFirstElement, which also fails this check, so the
		// action quietly does nothing.
		if(!(selection.getFirstElement() instanceof RecentProjectLink))
			return;
		
		RecentProjectLink recentProject = (RecentProjectLink) selection.getFirstElement();
		File projectFile = new File(recentProject.getProjectFile());
		if (projectFile.exists()) {
			String dialogTitle = Messages.dialogs_title_Confirm_Delete;
			String message = NLS.bind(Messages.dialogs_delete_do_you_want_to_delete,
					recentProject.getName());
			
			// The dialog's parent is the active shell of the current display, so run has to
			// execute on the SWT UI thread.
			MessageBox messageBox = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			messageBox.setMessage(message);
			messageBox.setText(dialogTitle);
			
			int response = messageBox.open();
			
			if(response != SWT.YES)
				return;
			
			// A false result returns early and leaves the history entry in place.
			boolean confirm = ServiceLocator.getModelServiceProvider().getProjectModel().deleteProject(projectFile);
			if (!confirm)
				return;
		}
		
		// Reached after a confirmed, successful delete, or straight away when the file no longer
		// existed.
		reportHistory.removeRecentElement(recentProject);
		
		LoggerFactory.getLogger(getClass()).debug("Recent Report :{} deleted",projectFile);
	}

}
