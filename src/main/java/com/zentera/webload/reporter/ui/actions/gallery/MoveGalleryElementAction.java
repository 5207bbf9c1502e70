package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;

import org.slf4j.LoggerFactory;

/**
 *Used for cutting gallery elements. 
 *This is a gallery actions so it should be used only when gallery is active and elements are selected in gallery tree view.
 *
 *Works in in same way as {@link PasteGalleryElementAction} with the only difference that elements are deleted 
 */
public class MoveGalleryElementAction extends PasteGalleryElementAction {

	public MoveGalleryElementAction(IGalleryElement target, int cursorPosition){
		super(target,cursorPosition);
		
	}
	
	/**
	 * Copies an existing tamplate to category and deletes the pasted element.
	 * @param parentCategory
	 * @return always true
	 */
	@Override
	protected boolean pasteTamplateToCategory(TemplateCategory parentCategory) {
		
		LoggerFactory.getLogger(this.getClass()).debug("Running paste Tamplate To Category action.To : " + parentCategory.getName());  //$NON-NLS-1$
		// The element is deleted only when the parent paste reported success, which makes this
		// paste behave as a move.
		boolean isPasted = super.pasteTamplateToCategory(parentCategory);
		//delete element
		if(isPasted){
			//try to delete pasted element ,this can throw GalleryException.
			try {
				this.pastedElement.delete();
			} catch (GalleryException e) {
				// A failed delete is only logged, so the element is then in both places and the
				// user is not told.
				LoggerFactory.getLogger(this.getClass()).error(Messages.errors_error_deleting_gallery_element + this.pastedElement.toString(), e);
			}
		}
		
		
		// This returns true even when the paste failed, so callers cannot tell a failed move from
		// a successful one.
		return true;
	}
	
	
}
