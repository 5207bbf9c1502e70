/*
 * Adds a template chosen in a picker dialog to the portfolio selected in the gallery tree, then
 * saves the portfolio. updateSelection enables the action only while the first selected element is
 * a Portfolio, so run() can cast that element. run() stops quietly if no template is picked. If
 * the template is already in the portfolio, it only shows a notice. Otherwise it adds the template
 * and then saves the portfolio file, and reports a save failure in an error dialog.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

/**
 *Used to add a existing template to a portfolio  
 */
public class AddTemplateAction extends SelectionListenerAction {

	

	public AddTemplateAction() {
		super(Messages.AddTemplateAction_0);
		setId("com.zentera.webload.reporter.ui.actions.gallery.AddTemplateAction"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/actions/Add_to_Portfolio.png")); //$NON-NLS-1$
	}

	
	@Override
	public void run(){
		LoggerFactory.getLogger(this.getClass()).debug("Running Add Template action"); //$NON-NLS-1$
		// A modal child of the active workbench window, so the dialogs opened from it block the
		// rest of the workbench.
		final Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		//TemplateUtils.selectTemplate returns null when no template was chosen
		Template selectTemplate = TemplateUtils.selectTemplate(shell);
		if(selectTemplate == null) {
			return;
		}
		
		
		// The cast relies on updateSelection having allowed only a Portfolio as the first element.
		Portfolio portfolio = (Portfolio) this.getStructuredSelection().getFirstElement();
		if(portfolio == null){
			MessageUtils.showError(shell, "Error occured while adding template to portfolio. No portfolio selected");
			return;
		}
		//check if Template already exists in portfolio
		if(portfolio.templateExists(selectTemplate)){
			MessageDialog.openInformation(shell, Messages.dialogs_title_info, Messages.AddTemplateAction_3);
		}else {
			// The template is added before the save, so if the save fails the error is reported
			// but this method does not undo the add call.
			portfolio.addTemplate(selectTemplate,-1);
			
			//can throw SaveException
			try {
				portfolio.saveProtfoliofile();
				LoggerFactory.getLogger(this.getClass()).info("Template : {} added to portfolio: {}", selectTemplate, portfolio); //$NON-NLS-1$
			} catch (SaveException e) {
				MessageUtils.showError(shell, Messages.AddTemplateAction_5, e);
			}
		}
		
			
	}

	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.SelectionListenerAction#updateSelection(org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		//if selected in tree item is portfolio and not null
		if(selection != null && selection.getFirstElement()!= null){
			// instanceof is false for any other element type, which keeps the action disabled for
			// templates and categories.
			if(selection.getFirstElement() instanceof Portfolio){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
		
		
		
	}
	
	
}
