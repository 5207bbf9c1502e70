package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.ObjectClipboard;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.services.ServiceLocator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

/**
 * User for coping {@link IGalleryElement} elements
 * This is a gallery actions so it should be used only when gallery is active and elements are selected in gallery tree view
 *The elements is is copied to {@link ObjectClipboard} 
 */
public class CopyGalleryElementAction extends SelectionListenerAction {

	
	public CopyGalleryElementAction() {
		super("&Copy");
		setToolTipText(Messages.CopyGalleryElementAction_1);
		setId(ActionFactory.COPY.getId());
		
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/copy.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/copy_disabled.gif")); //$NON-NLS-1$
		
	
	}
	
	
	/**
	 * This field is set when the instance is created, so every run writes to the same clipboard
	 * from the service locator.
	 */
	private ObjectClipboard clipboard = ServiceLocator.getObjectClipboard();
	

	@Override
	public void run(){
		LoggerFactory.getLogger(this.getClass()).info("Running Copy Action"); //$NON-NLS-1$
		Object selectedObject = this.getStructuredSelection()
				.getFirstElement();
		// in case not selection return
		if (selectedObject == null){
			return;
		}
		
		//IF ELEMENT EXISTS  then copy to clip board. 
		if (selectedObject instanceof IGalleryElement) {
			// Only the first selected element is copied; any other selected elements are ignored.
			this.clipboard.setObject(selectedObject);
		} else {
			// A non-gallery element is logged and skipped, leaving the clipboard unchanged.
			LoggerFactory.getLogger(this.getClass()).warn("Attempt to copy unrecognized element type: " + selectedObject.getClass()); //$NON-NLS-1$
		}
		
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		//if selected in tree item is not null 
		if(selection != null && selection.getFirstElement() != null) return true;
		else return false;
		
	}

	
	
}
