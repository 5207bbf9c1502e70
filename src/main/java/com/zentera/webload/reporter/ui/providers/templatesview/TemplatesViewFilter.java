/*
 * Hides categories flagged as hidden and passes every other element; subclasses call this first
 * and then apply their own type rules.
 */
package com.zentera.webload.reporter.ui.providers.templatesview;

import com.zentera.webload.reporter.model.gallery.TemplateCategory;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TemplatesViewFilter extends ViewerFilter {

	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if(element instanceof TemplateCategory)
		{
			if( ((TemplateCategory) element).isHidden())
			{
				return false;
			}
		}
		return true;
	}

}
