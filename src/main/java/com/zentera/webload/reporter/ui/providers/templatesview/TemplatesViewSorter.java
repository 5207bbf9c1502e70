/*
 * Orders gallery tree siblings. Template links are ordered by rank, the portfolio gallery category
 * is pushed after its siblings, and every other pair uses the default label-based comparison.
 */
package com.zentera.webload.reporter.ui.providers.templatesview;

import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TemplatesViewSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object e1, Object e2) {
		if(e1 instanceof IGalleryElement && e2 instanceof IGalleryElement){
			if(e1 instanceof TemplateLink && e2 instanceof TemplateLink){
				// Ranks are compared in ascending order. For example, ranks 3 and 5 give -2, so
				// the rank-3 link comes first.
				return ((TemplateLink)e1).getRank() - ((TemplateLink)e2).getRank();
			}else if(e1 instanceof TemplateCategory && 
					((TemplateCategory)e1).getModelElementId() == "webload.reporter.model.PortfolioGallery"){
				// Checking e1 before e2 means the portfolio gallery compares greater whenever it
				// is on either side.
				return 1; //move Portfolio Gallery to the end of templates view
			}else
			if(e2 instanceof TemplateCategory && 
					((TemplateCategory)e2).getModelElementId() == "webload.reporter.model.PortfolioGallery"){
				return -1;
			}
			else{
				// This falls back to ViewerSorter's default, which compares categories and then
				// label text.
				return super.compare(viewer,e1,e2);
			}
		}
		else{
			return super.compare(viewer,e1,e2); 
		}
	}

}
