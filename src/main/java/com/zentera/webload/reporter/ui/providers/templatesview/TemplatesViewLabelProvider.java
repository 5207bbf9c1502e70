/*
 * Labels gallery elements with their name and with an image fetched through the plug-in activator;
 * for any other object it returns no text and no image.
 */
package com.zentera.webload.reporter.ui.providers.templatesview;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TemplatesViewLabelProvider extends LabelProvider {

	public Image getImage(Object element) {
		if(element instanceof IGalleryElement)
		{
			// The element's model id serves as the image key, so each kind of element needs an
			// image registered under that id.
			Image image = Activator.getDefault().getImage(((IGalleryElement)element).getModelElementId());
			return image;
		}
		else
		{
			return null;
		}
	}

	public String getText(Object element) {
		if(element instanceof IGalleryElement)
		{
			return	((IGalleryElement)element).getName();
		}
		else
		{
			return null;
		}
	}

}
