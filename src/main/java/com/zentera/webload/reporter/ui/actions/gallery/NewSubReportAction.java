/*
 * Opens a report editor for the first selected gallery element. A template opens directly. A
 * template link opens the template it points to, or shows an error if it no longer has one. A
 * portfolio uses a separate editor overload that also takes a fixed message string.
 * updateSelection enables the action only for those three element types, and run still returns
 * early on an empty selection.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the selected template, template link or portfolio in the report editor.
 */
public class NewSubReportAction extends SelectionListenerAction {

	/**
	 * Constructor.
	 */		
	public NewSubReportAction() {
		
		super("Open");
 		
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/open_template.png"));
		setId("com.zentera.webload.reporter.actions.NewReportAction");

	}

	
	public void run(){
		IStructuredSelection selection = this.getStructuredSelection();
		// An empty selection, or a null first element, ends the action silently with nothing
		// logged or shown.
		if (selection==null || selection.getFirstElement()==null)
			return;

		Logger logger = LoggerFactory.getLogger(getClass());
		logger.debug("Start New SubReport Action.");
		
		Template template=null;
		// Only the first selected element is used. The branches are exclusive, and any other type
		// falls through with nothing done.
		if(selection.getFirstElement() instanceof Template)	{
			template = (Template) selection.getFirstElement();
			TemplateUtils.openReportEditor(template);			
		}
		else if (selection.getFirstElement() instanceof TemplateLink)	{		
			TemplateLink templateLink = (TemplateLink) selection.getFirstElement();
			// A link whose template is gone shows an error naming the link and opens no editor.
			if (!templateLink.hasTemplate()){
				MessageUtils.showError(NLS.bind(Messages.UnvalidTemplate, templateLink.getName()));
				return;
			}			
 			template = templateLink.getTemplate();
			logger.info("New SubReport :"+ template);			
			TemplateUtils.openReportEditor(template);
		}
		else if (selection.getFirstElement() instanceof Portfolio)	{
			Portfolio portfolio = (Portfolio) selection.getFirstElement();
			// Portfolios go through the openReportEditor overload that takes a portfolio plus a
			// message argument.
			TemplateUtils.openReportEditor(portfolio, Messages.TemplateUtils_11);
		}
 	}

	/**
	 * Handle update based on selection.
	 *
	 * @param selection current selection
	 * @return Action state
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection) {

		// checks that it is the right element
		if(!((selection.getFirstElement() instanceof Template)
				|| (selection.getFirstElement() instanceof Portfolio)
				|| (selection.getFirstElement() instanceof TemplateLink)))			
			return false;

		// Only the first element decides the state, so extra selected elements neither enable nor
		// disable the action.
		return true;
	}

}
