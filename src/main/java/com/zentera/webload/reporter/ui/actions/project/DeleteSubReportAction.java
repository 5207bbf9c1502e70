/*
 * Closes the report editor chosen in a viewer selection. updateSelection enables the action only
 * when the superclass accepts the selection and its first element is a ReportEditor. run closes
 * that first element with close(true), which is the action's only effect.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.ui.editors.ReportEditor;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

public class DeleteSubReportAction extends SelectionListenerAction {

	/**
	 * Create the action and define the plugin descriptors
	 */
	public DeleteSubReportAction() {
		super(Messages.dialogs_title_delete);
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/delete.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/delete_disabled.gif"));
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		if (selection != null) {
			Object element = selection.getFirstElement();
			// Only the first selected element is used; any further selected elements are ignored.
			if (element != null && element instanceof ReportEditor) {
				ReportEditor reportEditor = (ReportEditor) element;
				LoggerFactory.getLogger(getClass()).info("Closing chart Editor : " + reportEditor.getTitle());
				reportEditor.close(true);
			}
		}
	}

	/*
	 * @see SelectionListenerAction#updateSelection(IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		// The superclass check comes first, so if it rejects the selection the action stays
		// disabled whatever the first element is.
		if (!super.updateSelection(selection))
			return false;

		if (selection.getFirstElement() instanceof ReportEditor)
			return true;

		return false;
	}

}
