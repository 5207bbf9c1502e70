/*
 * Creates a new portfolio, named by the user, inside a category, saves its file and then adds it
 * to that category's children. The category is the selected TemplateCategory or, failing that, the
 * gallery's "Portfolios" category. If neither exists, run() returns without any dialog. The
 * confirmed name is kept in a field that getNewName exposes after run() finishes.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.NewNameDialog;
import com.zentera.webload.reporter.utils.MessageUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

public class NewPortfolioAction extends SelectionListenerAction {

	public NewPortfolioAction(){
		super(Messages.NewPortfolioAction_menu);
		this.setImageDescriptor(Activator.getImageDescriptor("icons/actions/new_portfolio.png")); //$NON-NLS-1$
		setId("com.zentera.webload.reporter.ui.actions.gallery.NewPortfolioAction"); //$NON-NLS-1$
	}

	/**
	 * Stays null until a name is confirmed in the dialog, and keeps the last confirmed name across
	 * later cancelled runs.
	 */
	private String newName;
	
	public void run(){
			
		TemplateCategory category = null;
		
		IStructuredSelection selection = getStructuredSelection();
		if(selection != null && selection.getFirstElement() != null && selection.getFirstElement() instanceof TemplateCategory){
			category = (TemplateCategory) this.getStructuredSelection().getFirstElement();
		}else {
			category = (TemplateCategory)ServiceLocator.getModelServiceProvider().getGallery().findGalleryElementByName("Portfolios", TemplateCategory.class, false); //$NON-NLS-1$
		
			// Without a selected category or a "Portfolios" category, nothing is created and the
			// user sees no message.
			if(category == null) return;
			
		}
		
		
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,"com.zentera.webload.Reporter.Working_with_Portfolios");  //$NON-NLS-1$
		
		NewNameDialog dlg = new NewNameDialog(shell, category, Messages.ObjectType_portfolio);
		
		int retCode = dlg.open();
		
		// NewNameDialog reports confirmation as SWT.YES; any other code leaves newName unchanged.
		if(retCode == SWT.YES){
			// The name is stored before the attempt, so getNewName returns it even when creation
			// or saving fails.
			newName = dlg.getNewName();
			try {
				LoggerFactory.getLogger(this.getClass()).info("Creating new Portfolio: " + newName);  //$NON-NLS-1$
				Portfolio newPortfolio = category.createPortfolio(newName);
				newPortfolio.saveProtfoliofile(); 
				// addChild runs only after both creation and saving succeed, so a failure in
				// either step keeps the portfolio out of the category's children.
				category.addChild(newPortfolio);
			} catch (GalleryException e) {
				// A GalleryException from createPortfolio skips both the save and addChild.
				MessageUtils.showError(shell, "Error creating new portfolio " + newName , e);  //$NON-NLS-1$
				
			} catch (SaveException e) {
				MessageUtils.showError(shell, "Error saving new portfolio " + newName , e);  //$NON-NLS-1$
			}
			
		}
	}
	/**
	 * Returns the name confirmed in the most recent run() that reached confirmation, or null if no
	 * run() has.
	 */
	public String getNewName(){
		
		return this.newName;
	}
	
	
	
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		//if selected tree item is the gallery or a category
		if(selection.getFirstElement() instanceof TemplateGallery ||
				selection.getFirstElement() instanceof TemplateCategory)
			
			return true;
		// As in NewCategoryAction, the action is enabled for the gallery or a category, and run()
		// falls back to the "Portfolios" category for any selection that is not a
		// TemplateCategory.
		return false;
		
		
	}
	
}
