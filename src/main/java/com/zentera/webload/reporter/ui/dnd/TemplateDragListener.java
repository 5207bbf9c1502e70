/*
 * Starts drags from a structured viewer and records the dragged element in the ServiceLocator
 * object clipboard, where the drop adapters look for it. dragStart decides whether the drag may
 * begin and stores the first selected element. dragSetData hands the viewer's first selected
 * element over as event data, and dragFinished clears the clipboard whatever the outcome.
 */
package com.zentera.webload.reporter.ui.dnd;

import com.zentera.webload.reporter.model.ObjectClipboard;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.services.ServiceLocator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.Control;

public class TemplateDragListener extends DragSourceAdapter{
	
	private StructuredViewer viewer;
	private ObjectClipboard clipboard = ServiceLocator.getObjectClipboard();
	private Object selectedObject;
	

	public TemplateDragListener(StructuredViewer viewer){
		this.viewer = viewer;
	}
	
	@Override
	public void dragFinished(DragSourceEvent event){
		clipboard.setObject(null);
	}
	
	@Override
	public void dragSetData(DragSourceEvent event){
		event.data = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
	}
	
	public void dragStart(DragSourceEvent event){
		
		DragSource dragSource = (DragSource) event.widget;
		Control control = dragSource.getControl();
		// A drag only starts from the control that holds keyboard focus, so a press on an
		// unfocused viewer is cancelled.
		if (control != control.getDisplay().getFocusControl()) {
			event.doit = false;
			return;
		}
		selectedObject = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
		// An empty selection returns without touching doit or the clipboard. A gallery root, or a
		// link with no template, cannot be dragged.
		if(selectedObject == null){
			return;
		}else if(selectedObject instanceof TemplateGallery || 
				(selectedObject instanceof TemplateLink && !((TemplateLink) selectedObject).hasTemplate())){
			event.doit = false;
		}else{
			clipboard.setObject(selectedObject);
			event.doit = true;
		}
	}
}
