/*
 * Feeds a JFace tree from the gallery model by asking each IGalleryElement for its children,
 * parent and whether it has children. The viewer input is treated as a gallery element whose
 * children become the top-level rows. Portfolios can be shown as leaves when the provider is built
 * without template links. Any object that is not a gallery element is logged as an error and
 * yields null or false.
 */
package com.zentera.webload.reporter.ui.providers.templatesview;

import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplatesViewContentProvider implements ITreeContentProvider {

	Logger log = LoggerFactory.getLogger(getClass());
	private boolean withTemplateLinks;
	
	public TemplatesViewContentProvider(boolean withTemplateLinks)
	{
		super();
		this.withTemplateLinks = withTemplateLinks;
	}
	public Object[] getChildren(Object element) {
		if(element instanceof IGalleryElement)
		{
			IGalleryElement parent = (IGalleryElement) element;
			// The children list must be an ArrayList or null; a null list reaches the viewer as a
			// null array.
			ArrayList<IGalleryElement> AL = (ArrayList<IGalleryElement>) parent.getChildren();
			return (AL==null?null:AL.toArray());
		}
		else
		{
			log.error("Unrecognized element " + element.getClass() + " in the Gallery");
			return null;
		}
	}

	public Object getParent(Object element) {
		if(element instanceof IGalleryElement)
		{
			return ((IGalleryElement) element).getParent();
		}
		else
		{
			log.error("Unrecognized element " + element.getClass() + " in the Gallery");
			return null;
		}
	}

	public boolean hasChildren(Object element) {
		// Without template links, a portfolio reports no children, so the tree draws it as a leaf
		// that cannot be expanded.
		if (this.withTemplateLinks == false) {
			if (element instanceof Portfolio)
				return false;
		}
		if(element instanceof IGalleryElement)
		{
			return ((IGalleryElement) element).hasChildren();
		}
		else
		{
			log.error("Unrecognized element " + element.getClass() + " in the Gallery");
			return false;
		}
	}

	public Object[] getElements(Object inputElement) {
		// The input object is expanded like any other node, so its own children form the root
		// level of the tree.
		return getChildren(inputElement);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

}
