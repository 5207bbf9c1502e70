/*
 * Switches the selected form editor to its page with id PAGE_ID_REPORT_FORM. The action is enabled
 * only when the first selected element is a FormEditor, and run acts on that first element alone.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.forms.editor.FormEditor;

public class EditSubReportAction extends SelectionListenerAction {

	/**
	 * Create the action and define the plugin descriptors
	 */
	public EditSubReportAction() {
		super(Messages.EditSubReportAction_0);
		setImageDescriptor(Activator.getImageDescriptor("icons/toolbar/settings.png"));		
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		if (selection != null) {
			Object element = selection.getFirstElement();
			if (element != null && element instanceof FormEditor) {
				FormEditor formEditor = ((FormEditor) element);
				formEditor.setActivePage("PAGE_ID_REPORT_FORM");
			}
		}
	}

	/*
	 * @see SelectionListenerAction#updateSelection(IStructuredSelection)
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
				
		// The superclass updateSelection is not called, so enablement depends only on the first
		// element's type; an empty selection yields a null first element and disables the action.
		if (selection.getFirstElement() instanceof FormEditor)
			return true;

		return false;
	}

}
