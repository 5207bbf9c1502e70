/*
 * Keeps portfolios and any non-hidden category that still has at least one child passing this same
 * filter, and drops everything else, including hidden categories rejected by the base check.
 */
package com.zentera.webload.reporter.ui.providers.templatesview;

import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;

import org.eclipse.jface.viewers.Viewer;

public class PortfoliosFilter extends TemplatesViewFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean select = super.select(viewer, parentElement, element);
		if (!select) {
			return select;
		}
		if(element instanceof TemplateCategory)
		{
			Object[] array = ((TemplateCategory)element).getChildren().toArray();
			// ViewerFilter.filter calls select on each child, so this recurses and a category
			// survives only if some descendant portfolio does.
			array = filter(viewer, element, array);
			if(array.length > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else if(element instanceof Portfolio)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
