/*
 * Deletes the gallery element that is first in the current tree selection, after the user confirms
 * in a yes/no question box. run() returns without doing anything unless that first element exists
 * and is an IGalleryElement. Only the first element is handled, even when more are selected. A
 * GalleryException from the delete is logged with the element's toString() and shown to the user
 * with the element's name.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

public class DeleteGalleryElementAction extends SelectionListenerAction {

	
	public DeleteGalleryElementAction(){
		super(Messages.dialogs_title_delete);
		
		this.setImageDescriptor(Activator.getImageDescriptor("icons/actions/delete.gif")); //$NON-NLS-1$
		this.setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/delete_disabled.gif")); //$NON-NLS-1$
		
	}
	
	@Override
	public void run() {
		
		IStructuredSelection tmpSelection = getStructuredSelection();
		// These guards stand in for an updateSelection override, so run() can be invoked with any
		// selection and exits early.
		if(tmpSelection == null) return;
		
		Object tmpElement = tmpSelection.getFirstElement();
		if(tmpElement == null) return;
		
		if(!(tmpElement instanceof IGalleryElement)) return;
		
		IGalleryElement element = (IGalleryElement) tmpElement;
		
		// The confirmation box and any error dialog share this modal shell, which belongs to the
		// current display.
		Shell shell = new Shell(Display.getCurrent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		if(this.confirmDelete(element, shell)){
			LoggerFactory.getLogger(this.getClass()).info("Deleting gallery element " + element.getName()); //$NON-NLS-1$
			//delete the model element
			try {
				// The element deletes itself; this action does not refresh any view afterwards.
				element.delete();
			} catch (GalleryException e) {
				LoggerFactory.getLogger(this.getClass()).error(Messages.errors_error_deleting_gallery_element + element.toString(), e);
				MessageDialog.openError(shell, Messages.dialogs_title_error, 
						Messages.errors_error_deleting_gallery_element + element.getName() + "\n" + Messages.errors_see_logs_for_more_details); //$NON-NLS-1$
			}
			
		}
		
		
		
	}
	
	
	/**
	 * Returns true only when the user presses Yes. Any other result, such as No, returns false and
	 * the element is kept. The method is protected so subclasses can replace the confirmation
	 * step.
	 */
	protected boolean confirmDelete(IGalleryElement element, Shell shell) {
		MessageBox confirmDlg = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		// NLS.bind puts the element's name into the localized question text.
		confirmDlg.setMessage(NLS.bind(Messages.dialogs_delete_do_you_want_to_delete,element.getName()));
		confirmDlg.setText(Messages.dialogs_title_Confirm_Delete);
		int res = confirmDlg.open();
		if(res == SWT.YES){
			return true;
		}
		
		return false;
		
	}
	

}
