/*
 * Controls drag and drop inside the template tree, taking the dragged element from the
 * ServiceLocator object clipboard. dragEnter turns default or move requests into copies for
 * folders and portfolios. dragOver and dragOperationChanged then recompute the operation from the
 * dragged type and the element under the pointer. performDrop runs a move action or a paste action
 * at the current location.
 */
package com.zentera.webload.reporter.ui.dnd;

import com.zentera.webload.reporter.model.ObjectClipboard;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.gallery.MoveGalleryElementAction;
import com.zentera.webload.reporter.ui.actions.gallery.PasteGalleryElementAction;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;

public class TemplateTreeDropAdapter extends ViewerDropAdapter{

	private ObjectClipboard clipboard = ServiceLocator.getObjectClipboard();
	
	
	public TemplateTreeDropAdapter(TreeViewer viewer) {
		super(viewer);
	}

	@Override
	public void dragEnter(DropTargetEvent event){
		// A null item cancels the drag, and folders and portfolios become copies before the viewer
		// adapter records the event.
		if(event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE){
			Object selectedObject = clipboard.getObject();
			if(selectedObject == null){
				event.detail = DND.DROP_NONE;
			}else if(selectedObject instanceof TemplateCategory || selectedObject instanceof Portfolio){
				event.detail = DND.DROP_COPY;
			}
		}
		super.dragEnter(event);
	}
	
	@Override
	public void dragOver(DropTargetEvent event){
		setOperation(event);
		super.dragOver(event);
	}
	
	private void setOperation(DropTargetEvent event){
		Object selectedObject = clipboard.getObject();
		
		// Anything other than a gallery element under the pointer refuses the drop.
		if(getCurrentTarget() == null || selectedObject == null || !(getCurrentTarget() instanceof IGalleryElement)){
			event.detail = DND.DROP_NONE;
			return;
		}
		IGalleryElement target = (IGalleryElement) getCurrentTarget();
		// A folder may be copied onto the gallery root, or onto a folder or template not inside
		// the dragged folder; for a template the check uses its parent folder. For example,
		// dropping folder A onto its subfolder A/B gives DROP_NONE.
		if(selectedObject instanceof TemplateCategory){
			if(target instanceof TemplateGallery){
				event.detail = DND.DROP_COPY;
			}else if(target instanceof TemplateCategory){
				
				if(isAncestorFolder((TemplateCategory)selectedObject, (TemplateCategory) target)){
					event.detail = DND.DROP_NONE;
				}else{
					event.detail = DND.DROP_COPY;
				}
			}else if(target instanceof Template){
			
				if(isAncestorFolder((TemplateCategory)selectedObject, (TemplateCategory) ((Template)target).getParent())){
					event.detail = DND.DROP_NONE;
				}else{
					event.detail = DND.DROP_COPY;
				}
			}else{
				event.detail = DND.DROP_NONE;
			}
		}else if(selectedObject instanceof Template){
			if(target instanceof TemplateGallery){
				event.detail = DND.DROP_NONE;
			}else if((target instanceof TemplateCategory) && ((Template)selectedObject).getParent() == target){
				event.detail = DND.DROP_NONE;
			}else if(target instanceof Template && ((Template)selectedObject).getParent() == target.getParent()){
				event.detail = DND.DROP_NONE;
			}else if((target instanceof Portfolio) || (target instanceof TemplateLink)){
				event.detail = DND.DROP_LINK;
			}else{
				event.detail = DND.DROP_COPY;
			}
		}else if(selectedObject instanceof Portfolio){
			if(target instanceof TemplateGallery || target instanceof TemplateCategory || target instanceof Template
					|| (target instanceof TemplateLink)){
				event.detail = DND.DROP_NONE;
			}else if(target instanceof Portfolio){
				event.detail = DND.DROP_COPY;
			}
		}else if(selectedObject instanceof TemplateLink){
			if(target instanceof TemplateGallery){
				event.detail = DND.DROP_NONE;
			}else if(target instanceof TemplateCategory || target instanceof Template){
				event.detail = DND.DROP_COPY;
			}else if(target instanceof TemplateLink){
				if(target.getParent() == ((TemplateLink)selectedObject).getParent()){
					event.detail = DND.DROP_MOVE;
				}else{
					event.detail = DND.DROP_COPY;
				}
			}
		}
	}
	
	
	/** True if the target folder is the selected folder itself or lies somewhere below it. */
	private boolean isAncestorFolder(TemplateCategory selectedFolder, TemplateCategory targetFolder){
		// Walks up from the target folder through its parents and compares identity, so a
		// same-named folder elsewhere does not count.
		Object current = targetFolder;
		while(current instanceof IGalleryElement){
			if(current == selectedFolder){
				return true;
			}
			current = ((IGalleryElement)current).getParent();
		}
		return false;
	}
	
	
	@Override
	public void dragOperationChanged(DropTargetEvent event){
		setOperation(event);
		super.dragOperationChanged(event);
		
	}
	
	/**
	 * Only rejects an empty clipboard and a non-folder over the gallery root; finer rules come
	 * from setOperation.
	 */
	@Override
	public boolean validateDrop(Object target, int op, TransferData type){
		Object selectedObject = clipboard.getObject();
		if(selectedObject == null){
			return false;
		}
		if(target instanceof TemplateGallery && !(selectedObject instanceof TemplateCategory)){
			return false;
		}
		return true;
	}
	
	
	@Override
	public boolean performDrop(Object data){
		if(getCurrentTarget() == null || !(getCurrentTarget() instanceof IGalleryElement)){
			return false;
		}
		
		Object selectedObject = clipboard.getObject();
		IGalleryElement target =  (IGalleryElement) getCurrentTarget();
		int operation = getCurrentOperation();
		// A template move onto its own folder, or onto a template sharing its parent, is switched
		// to a copy so the paste action handles it.
		if(selectedObject instanceof Template){
			if(operation ==DND.DROP_MOVE || operation == DND.DROP_DEFAULT){
				if(target instanceof TemplateCategory){
					Template t = (Template)selectedObject;
					if(((TemplateCategory)target).equals(t.getParent())){
						operation = DND.DROP_COPY;
					}
				}else if (target instanceof Template){
					Template t = (Template)selectedObject;
					if(((TemplateCategory)((Template)target).getParent()).equals(t.getParent())){
						operation = DND.DROP_COPY;
					}
				}
			}
		}
		//Move or paste according to operation
		if(operation ==DND.DROP_MOVE || operation == DND.DROP_DEFAULT){
			MoveGalleryElementAction action = new MoveGalleryElementAction(target, getCurrentLocation());
			action.run();
		}else{
			PasteGalleryElementAction action = new PasteGalleryElementAction(target, getCurrentLocation());
			action.run();
		}
		return true;
	}
}
