package com.zentera.webload.reporter.ui.providers.templatesview;

import com.zentera.webload.reporter.model.gallery.TemplateCategory;

import org.eclipse.jface.viewers.Viewer;

/**
 * Keeps only the visible template categories, to choose where a template goes; the portfolio
 * category is left out with everything under it.
 */
public class CategoryFilter extends TemplatesViewFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Templates are dropped, leaving only categories; a hidden category's children are never
		// shown in the tree.
		return super.select(viewer, parentElement, element) && element instanceof TemplateCategory
				&& !"webload.reporter.model.PortfolioGallery".equals(((TemplateCategory) element).getModelElementId());
	}
}
