/*
 * Decides whether a drag over the editor area is accepted and, on drop, opens a report editor for
 * the dragged gallery item. Every callback reads the item from the ServiceLocator object clipboard
 * rather than from transfer data. dragEnter, dragOver and dragOperationChanged all run the same
 * check, and drop dispatches on the item's type.
 */
package com.zentera.webload.reporter.ui.dnd;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.ObjectClipboard;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

public class EditorAreaDropAdapter extends DropTargetAdapter{
	
	private ObjectClipboard clipboard = ServiceLocator.getObjectClipboard();
	
	@Override
	public void dragEnter(DropTargetEvent event){
		drugCheck(event);
	}
	
	/**
	 * A missing item or a TemplateCategory refuses the drop. Any other item is offered as a copy
	 * with no drag-under feedback.
	 */
	private void drugCheck(DropTargetEvent event){
		Object selectedObject = clipboard.getObject();
		if(selectedObject == null || selectedObject instanceof TemplateCategory){
			event.detail = DND.DROP_NONE;
		}else{
			event.detail = DND.DROP_COPY;
			event.feedback = DND.FEEDBACK_NONE;
		}
	}
	
	@Override
	public void dragOver(DropTargetEvent event){
		drugCheck(event);
	}
	
	@Override
	public void dragOperationChanged(DropTargetEvent event){
		drugCheck(event);
	}
	
	@Override
	public void drop(DropTargetEvent event){
		Object selectedObject = clipboard.getObject();
		Template selectedTemplate = null;
		// A Portfolio opens directly. A TemplateLink is first resolved to its Template, and a link
		// without one shows an error naming it and opens nothing. Other types that drugCheck
		// accepts fall through with no action.
		if(selectedObject instanceof Portfolio){
			TemplateUtils.openReportEditor((Portfolio) selectedObject, Messages.TemplateUtils_11);
		}else if(selectedObject instanceof Template || selectedObject instanceof TemplateLink){
			if(selectedObject instanceof TemplateLink){
				TemplateLink link = (TemplateLink) selectedObject;
				if(!link.hasTemplate()){
					MessageUtils.showError(NLS.bind(Messages.UnvalidTemplate, link.getName()));
					return;
				}else{
					selectedTemplate = link.getTemplate();
				}
			}else{
				selectedTemplate = (Template) selectedObject;
			}
			TemplateUtils.openReportEditor(selectedTemplate);
		}
	}
}
