package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.model.gallery.Template;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reverts the selected template to its default by deleting its user metadata file.
 */
public class ReverttoDefaultAction extends SelectionListenerAction {

	/**
	 * Constructor.
	 */		
		
	public ReverttoDefaultAction() {		 
		
		super("Revert to Default"); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/model/Changed_Template.png")); //$NON-NLS-1$
	}

	
	public void run(){
		Logger logger = LoggerFactory.getLogger(getClass());
		logger.debug("Start Revert to Default action");

		IStructuredSelection selection = this.getStructuredSelection();		
		if (selection==null || selection.getFirstElement()==null)
			return;
		
		if(selection.getFirstElement() instanceof Template)	{			
			Template template = (Template) selection.getFirstElement();
			// Deleting the user metadata file is what makes the template fall back to its default;
			// the action then disables since hasUserMetadata turns false.
			template.deleteMetadataFile();			
		}
	 
	}
	

	/**
	 * Handle update based on selection.
	 *
	 * @param selection current selection
	 * @return Action state
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		
		// checks that it is the right element
		if(!(selection.getFirstElement() instanceof Template))			
			return false;
		 
		// checks if it is a changed element
		if(((Template) selection.getFirstElement()).hasUserMetadata())		 
			return true;
 

		// Only templates with user metadata can be reverted; all other selections disable the
		// action.
		return false;
	}

}
