/*
 * Creates a new template category, named by the user, under a parent category. The parent is the
 * selected TemplateCategory when there is one. Otherwise it is the gallery's "Templates" category,
 * or, if that is missing, a category at the gallery directory with no parent. run() asks for the
 * name with NewNameDialog, calls createCategory on the parent, and reloads the whole gallery when
 * the parent has no parent of its own. ImportTemplateAction constructs this action and runs it
 * with no selection when the gallery has no categories.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.NewNameDialog;
import com.zentera.webload.reporter.utils.MessageUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

public class NewCategoryAction extends SelectionListenerAction {

	public NewCategoryAction(){
		super(Messages.NewCategoryAction_text);
		this.setImageDescriptor(Activator.getImageDescriptor("icons/actions/new_category.png")); //$NON-NLS-1$
		setId("com.zentera.webload.reporter.actions.NewCategoryAction"); //$NON-NLS-1$
		
	}


	public void run(){
			
		
		TemplateCategory category = null;
		IStructuredSelection selection = getStructuredSelection();
		// The null check on the first element is redundant with instanceof, which is already false
		// for null.
		if(selection != null && selection.getFirstElement() != null && selection.getFirstElement() instanceof TemplateCategory){
			 category = (TemplateCategory) getStructuredSelection().getFirstElement();
		}else {
			// Any selection whose first element is not a TemplateCategory, including none, takes
			// this fallback.
			category = (TemplateCategory)ServiceLocator.getModelServiceProvider().getGallery().findGalleryElementByName("Templates", TemplateCategory.class, false); //$NON-NLS-1$
		
			// With no selected category and no "Templates" category, the category is made at the
			// gallery's top level, which the gallery then reads again.
			if(category == null) category = new TemplateCategory(ServiceLocator.getModelServiceProvider().getGallery().getDirectory(), null);
		}
		
		Shell shell = new Shell(Display.getCurrent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		//set help ID
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,"com.zentera.webload.Reporter.Managing_Template_Categories");  //$NON-NLS-1$
		
		// The dialog gets the parent category, so it can check the proposed name against that
		// category.
		NewNameDialog dlg = new NewNameDialog(shell, category, Messages.ObjectType_category);
		
		
		int retCode = dlg.open();
		// NewNameDialog reports confirmation as SWT.YES, not SWT.OK; any other code creates
		// nothing.
		if(retCode == SWT.YES){
			String newName = dlg.getNewName();
			
			try {
				LoggerFactory.getLogger(this.getClass()).info("Creating new Category: " + newName);  //$NON-NLS-1$
				category.createCategory(newName);
				// A category with a parent is not reloaded here; only a top-level creation reloads
				// the full gallery model.
				if(category.getParent() == null) ServiceLocator.getModelServiceProvider().loadGallery();
				
			} catch (GalleryException e) {
				// The failed name is shown in the error dialog together with the exception.
				MessageUtils.showError(shell, "Error creating new Category : " + newName, e);  //$NON-NLS-1$
				return;
			}
			
			
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		
		//if selected tree item is the gallery or a category
		if( selection.getFirstElement() instanceof TemplateGallery ||
				selection.getFirstElement() instanceof TemplateCategory)
			return true;
		
		// The action is enabled for a selected gallery or category, even though run() uses only a
		// TemplateCategory as the parent and falls back otherwise.
		return false;
		
		
	}
	
	
}
