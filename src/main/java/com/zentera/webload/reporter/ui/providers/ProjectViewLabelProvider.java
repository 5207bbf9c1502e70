/*
 * Supplies each IProjectReference's own image for viewer rows and no image for other elements,
 * leaving the text to the inherited LabelProvider.
 */
package com.zentera.webload.reporter.ui.providers;

import com.zentera.webload.reporter.model.interfaces.IProjectReference;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider supplying the images of project references.
 */
public class ProjectViewLabelProvider extends LabelProvider {
	
	@Override
	public Image getImage(Object element) {

		if (element instanceof IProjectReference) {
			return ((IProjectReference) element).getImage();
		}
		return null;
	}

}
