/*
 * Adds the template selected in the gallery tree to a portfolio that the user picks in a
 * PortfolioSelectionDialog, which reverses the roles in AddTemplateAction. updateSelection enables
 * the action only when the first selected element is a Template. run() then opens the dialog and,
 * on OK, checks the chosen portfolio for a duplicate. It either shows a notice or adds the
 * template and saves the portfolio file. Cancelling the dialog does nothing, and a save failure is
 * shown in an error dialog.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.ui.dialogs.selection.PortfolioSelectionDialog;
import com.zentera.webload.reporter.utils.MessageUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

/**
 * When action is executed a dialog is opened and user can select portfolio 
 *Used to add a existing template to a portfolio  
 */
public class AddToPortfolioAction extends SelectionListenerAction {

	

	public AddToPortfolioAction() {
		super("Add to Portfolio...");
		setId("com.zentera.webload.reporter.ui.actions.gallery.AddToPortfolioAction"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/actions/Add_to_Portfolio.png")); //$NON-NLS-1$
	}

	/**
	 * When action is executed a dialog is opened and user can select a portfolio 
	 */
	@Override
	public void run(){
		LoggerFactory.getLogger(this.getClass()).debug("Running AddToPortfolio action"); //$NON-NLS-1$
		// The modal shell is also the parent that the help context below is attached to.
		final Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		//set help ID
		PlatformUI.getWorkbench().getHelpSystem().setHelp(shell,"com.zentera.webload.Reporter.Working_with_Portfolios");  //$NON-NLS-1$
		PortfolioSelectionDialog dlg = new PortfolioSelectionDialog(shell);
	
		int returnCode = dlg.open();
		// Any other return code, such as a cancel, leaves the portfolio untouched.
		if(returnCode == SWT.OK){
			Portfolio portfolio = (Portfolio) dlg.getSelectedElement();
			
			if(portfolio == null){
				MessageUtils.showError(shell, "Error occured while adding template to portfolio. No portfolio selected");
				return;
			}
			
			// The cast relies on updateSelection having enabled the action only for a Template as
			// the first element.
			Template selectedTemplate = (Template) this.getStructuredSelection().getFirstElement();
			
			//check if Template already exists in portfolio
			if(!portfolio.templateExists(selectedTemplate)){
			
				// As in AddTemplateAction, the add happens before the save, and this method does
				// not undo it when saving fails.
				portfolio.addTemplate(selectedTemplate,-1);
				
				//can throw SaveException
				try {
					portfolio.saveProtfoliofile();
					LoggerFactory.getLogger(this.getClass()).info("Template : {} added to portfolio: {}", selectedTemplate, portfolio); //$NON-NLS-1$
				} catch (SaveException e) {
					MessageUtils.showError(shell, "Error occured while adding template to portfolio", e);
				}
			}else {
				
				MessageDialog.openInformation(shell, Messages.dialogs_title_info, Messages.AddTemplateAction_3);
				
			}
		
		}
		
		
			
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
			// instanceof is false for an empty selection, so the action is disabled when nothing
			// is selected.
			if(selection.getFirstElement() instanceof Template){
				return true;
			}
			
			return false;
		
		
	}
	
	
}
