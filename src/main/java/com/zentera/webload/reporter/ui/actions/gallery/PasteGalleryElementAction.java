package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.GalleryElement;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.model.interfaces.IGalleryElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.RenameDialog;
import com.zentera.webload.reporter.ui.dialogs.RenameOverwriteDialog;
import com.zentera.webload.reporter.utils.MessageUtils;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pasting the template/folder/category to the gallery tree view.
 *
 */

public class PasteGalleryElementAction  extends SelectionListenerAction{

	/**
	 * Logger for this class
	 */
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Element to be pasted.
	 */
	protected IGalleryElement pastedElement;
	
	/**
	 * The target parent to which the 
	 * copy / paste will take place.
	 * 
	 *  This field is relevant mainly 
	 *  when the action is called via it's
	 *  Context Menu, which holds the target
	 *  for the cut/paste operation. 
	 *  
	 */
	private IGalleryElement target;
	
	/**
	 * Keep current cursor position (above / under) in Tree Viewer during the DND operation.
	 * 
	 */
	private int cursorPosition;
	

	/**
	 * Constructor.
	 */
	public PasteGalleryElementAction() {  

		super(Messages.PasteGalleryElementAction_text);
		setToolTipText("Paste");    	

		setImageDescriptor(Activator.getImageDescriptor("icons/actions/paste.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/paste_disabled.gif"));
	}	

	/**
	 * Constructor.
	 * 
	 * Target is passed as parameter since this constructor
	 * is called from the ContextMenu
	 */
	public PasteGalleryElementAction(IGalleryElement target, int cursorPosition) {

		this();

		// saves contextMenu target which holds 
		// The parent on which the copy paste will occur
		this.target = target;
		this.cursorPosition = cursorPosition;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run(){

		log.debug("Running PasteGalleryElement action");
		
		// get the object from the clipboard
		pastedElement = (IGalleryElement) ServiceLocator.getObjectClipboard().getObject();
		if (pastedElement == null){
			log.error("PasteGalleryElement empty");
			return;
		}
		
		// A template link has no directory of its own, so only real gallery elements are checked
		// for existence before their files are copied.
		if (pastedElement instanceof TemplateLink || ((GalleryElement) pastedElement).exists())
			doPaste();
		else{
			log.error("Attempt to paste element that does not exist: " + ((GalleryElement) pastedElement).getDirectory().getAbsolutePath() );
			MessageUtils.showError("Unable to paste element: " + pastedElement.getName() + " since it no longer exists");
		}
	}

	/**
	 * 
	 * Actual Paste implementation
	 * 
	 * Called from the 'run()' method 
	 */
	protected void doPaste(){

		// Get current selected Item
		Object copedToElement = getStructuredSelection().getFirstElement();
		// A context-menu paste may have no tree selection, so the target given to the constructor
		// is used instead.
		if (copedToElement == null) {
			// get target in case called from context menu
			copedToElement = target;
		}

		 if(pastedElement instanceof TemplateCategory) {

			// in case copedToElement is a TemplateCategory
			//
			// Just paste the cut Category as a new Category under 
			// this specific parent
			if (copedToElement instanceof TemplateCategory){
				pasteCategoryToCategory((TemplateCategory) copedToElement);	
			}

			// in case copedToElement is a Template or a Portfolio
			//
			// Paste the Category under same parent of selected element
			else if (copedToElement instanceof Template || copedToElement instanceof Portfolio)	{
				// Pasting onto a leaf element means pasting beside it, so its parent category
				// becomes the destination.
				TemplateCategory parentCategory = (TemplateCategory) ((IGalleryElement) copedToElement).getParent();
				pasteCategoryToCategory(parentCategory);
			}
			 
		} 
		
		else if (pastedElement instanceof Portfolio) {
			// in case copedToElement is a TemplateCategory
			//
			// Just paste the cut Portfolio to this Category 
			if (copedToElement instanceof TemplateCategory)
				pastePortfolioToCategory((TemplateCategory) copedToElement);
			
			// in case copedToElement is a Template or a Portfolio
			//
			// Paste the Portfolio under same parent of selected element
			else if (copedToElement instanceof Template || copedToElement instanceof Portfolio)	{
				TemplateCategory parentCategory = (TemplateCategory) ((IGalleryElement) copedToElement).getParent();
				pastePortfolioToCategory(parentCategory);
			}
		} 
		
		else if (pastedElement instanceof Template) {

			// in case copedToElement is a TemplateCategory
			//
			// Copy the Template to this category
			if (copedToElement instanceof TemplateCategory)	{
				pasteTamplateToCategory((TemplateCategory) copedToElement);
			}
			
			// in case copedToElement is a Template
			//
			// Copy the Template to the parent of copedToElement category
			else if (copedToElement instanceof Template){
				TemplateCategory parentCategory = (TemplateCategory) ((Template) copedToElement).getParent();
				pasteTamplateToCategory(parentCategory);
			}	
			// in case copedToElement is a TemplateLink
			//
			// Add pasted Template at (cursor position) location to Portfolio
			else if (copedToElement instanceof TemplateLink)	{
				// Rank is the target link's position; cursorPosition 2 means the drop is below it,
				// so a link at rank 3 gives insert position 4.
				int insertPosition = ((TemplateLink)copedToElement).getRank();
				// cursor is after the target link
				if (cursorPosition == 2) 
					insertPosition = insertPosition +1;
				Portfolio portfolio = (Portfolio) ((TemplateLink) copedToElement).getParent();
				pasteTamplateLinkToPorfolio(portfolio,insertPosition);
			} 
			
			// in case copedToElement is a Portfolio
			//
			// Just paste the cut Template as a new templateLink in that Portfolio
			else if (copedToElement instanceof Portfolio){
				Portfolio portfolio = (Portfolio) copedToElement;
				// A rank of -1 appends the link to the end of the portfolio.
				pasteTamplateLinkToPorfolio(portfolio,-1);
			}
			else{
				log.warn("Attempt to paste to unrecognized element of type: " + copedToElement.getClass());
			}

		} else if (pastedElement instanceof TemplateLink) {

			// in case copedToElement is a Portfolio
			//
			// Add pasted TemplateLink to Portfolio
			if (copedToElement instanceof Portfolio)	{
				pasteTamplateLinkToPorfolio((Portfolio) copedToElement, -1);
			}
			// in case copedToElement is a TemplateLink
			//
			// Add pasted TemplateLink at (cursor position) location to Portfolio
			else if (copedToElement instanceof TemplateLink){
				int insertPosition = ((TemplateLink)copedToElement).getRank();
				// cursor is after the target link
				if (cursorPosition == 2) 
					insertPosition = insertPosition +1;
				Portfolio portfolio = (Portfolio) ((TemplateLink) copedToElement).getParent();
				pasteTamplateLinkToPorfolio(portfolio,insertPosition);
			} 
			// in case copedToElement is a Template
			//
			// Paste the Template of the TemplateLink to the parent category
 			else if (copedToElement instanceof Template) {
				TemplateCategory parentCategory = (TemplateCategory) ((Template) copedToElement).getParent();
				pasteTamplateLinkToCategory(parentCategory);
			}
			// in case copedToElement is a TemplateCategory
			//
			else if (copedToElement instanceof TemplateCategory)
				pasteTamplateLinkToCategory((TemplateCategory) copedToElement);

			else{
				log.warn("Attempt to paste to unrecognized element of type: " + copedToElement.getClass());
			}

		} else {
			log.warn("Attempt to paste unrecognized element of type: " + pastedElement.getClass());
			return;
		}

	}

	/**
	 * Paste a Category to a Category.
	 *
	 * @param parentCategory the parent category to paste the new category into.
	 */
	private void pasteCategoryToCategory(TemplateCategory parentCategory) {

		// Check if a category already exist with the same name
		String categoryName = pastedElement.getName();

		// Try to find the parent category inside the pasted category
		IGalleryElement isExistCategory = ((TemplateCategory)pastedElement).findGalleryElementByName(
				parentCategory.getName(), TemplateCategory.class, true);

		// if the category is to be pasted into itself or into one of its sub categories
		// there is no need to do anything
		if(parentCategory == isExistCategory || pastedElement == parentCategory)
			return;

		// Check if the new category' name already exist in the parent category 
		boolean existCategory= false;
		// Sibling categories are matched on toString, while the pasted name comes from getName, so
		// the two must agree for a clash to be found.
		for (IGalleryElement galleryElement : parentCategory.getChildren()){
			if (galleryElement instanceof TemplateCategory){
				if (galleryElement.toString().equals(categoryName))	{
					existCategory = true;
					break;
				}
			}
		}

		// The rename dialog is shown only on a name clash; cancelling aborts the whole paste with
		// nothing created.
		if(existCategory){
			// Ask for a new name (Rename Dialog).
			RenameDialog dialog = new RenameDialog(new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL),
					SWT.NONE, pastedElement);

			int result = dialog.open();
			if (result == SWT.OK)
				categoryName = dialog.getNewName();
			else
				return;
		}

		try{

			// Crete and add the new category 
			TemplateCategory newCategory = parentCategory.createCategory(categoryName);
			((GalleryElement) pastedElement).copyFiles(newCategory.getDirectory());
			// The new category is loaded only after the files are copied, so it picks up the
			// pasted content rather than an empty folder.
			newCategory.load();
		}
		catch (GalleryException e) {
			// Exception Occurred
			log.error("Could not create new category : " + pastedElement.getName(), e);
			MessageUtils.showError("Unable to paste element: " + pastedElement.getName());
		}
	}

	
	/**
	 * Paste a Portfolio to a Category.
	 *
	 * @param parentCategory the parent category to paste the new Portfolio into.
	 */
	private void pastePortfolioToCategory(TemplateCategory parentCategory) {

		String portfolioName = pastedElement.getName();	

 		// Try to find an existing Portfolio in a parent cateogry using the new Portfolio's name
		// no need to search recursively 
		IGalleryElement existPortfolio = parentCategory.findGalleryElementByName(
				portfolioName, Portfolio.class, false);

		// Check if new Portfolio exist - ask for a new name (Rename Dialog)
 		if(existPortfolio != null){

			RenameDialog dialog = new RenameDialog(new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL),
					SWT.NONE, pastedElement);

			int result = dialog.open();
			if (result == SWT.OK)
				portfolioName = dialog.getNewName();
			else
				return;
		}

		try {

			// Crete new Portfolio and add to current category
			Portfolio newPortfolio = parentCategory.createPortfolio(portfolioName);
			((GalleryElement) pastedElement).copyFiles(newPortfolio.getDirectory());
			newPortfolio.load();
			// Unlike categories and templates, the new portfolio is added to the parent explicitly
			// after loading.
			parentCategory.addChild(newPortfolio);

 		} catch (GalleryException e) {
			// Exception Occurred
			log.error("Could not create new Portfolio : " + pastedElement.getName(), e);
			MessageUtils.showError("Unable to paste element: " + pastedElement.getName());
		}

	}
	
	
	/**
	 * Paste a TemplateLink to a Portfolio.
	 *
	 * @param portfolio the portfolio to paste the new link into.
	 * @param rank the position of the new link, -1 to append.
	 */
	private void pasteTamplateLinkToPorfolio(Portfolio portfolio, int rank) {
		
		String templateLinkName = pastedElement.toString();	

		// Try to find an existing TemplateLink in this portfolio
		// no need to search recursively 
		TemplateLink existLink = portfolio.findTemplateLinkByName(templateLinkName);

		if (pastedElement instanceof TemplateLink) {
			if (!((TemplateLink)pastedElement).hasTemplate()){
				MessageUtils.showError("Unable to paste element: " + templateLinkName + " since it no longer valid");
				return;
			}
			// The existing same-named link is deleted only after the new one is added, so the
			// portfolio always holds at least one of them.
			portfolio.addTemplate(((TemplateLink)pastedElement).getTemplate(), rank);			
		}
		else
			portfolio.addTemplate((Template)pastedElement, rank);			
		
		// the existing link with the same name is replaced
		if(existLink != null)	{
			try {
				existLink.delete();
			} catch (GalleryException e) {
				MessageUtils.showError("Error while overwriting Template Link: " + templateLinkName);
			}
		}		
		try {
			// The portfolio file is saved even if deleting the old link failed, so the added link
			// persists in either case.
			portfolio.saveProtfoliofile();
		} catch (SaveException e) {
			MessageUtils.showError("Error adding template to portfolio", e);
		}		
	}

	

	/**
	 * Paste a Template to a Category.
	 *
	 * @param parentCategory the parent category to paste the new Template into.
	 */
	protected boolean pasteTamplateToCategory(TemplateCategory parentCategory) {

		Template pastedTemplate = (Template) pastedElement;
	 
		return doPasteTamplateToCategory(parentCategory, pastedTemplate);
	}

	/**
	 * Paste a TemplateLink to a Category - create a copy of the reffered Template to that link.
	 *
	 * @param parentCategory the parent category to paste the new Template into.
	 */
	protected void pasteTamplateLinkToCategory(TemplateCategory parentCategory) {

		// pasted element is a TemplateLink
		if(!((TemplateLink)pastedElement).hasTemplate()){
			MessageUtils.showError("Unable to paste element: " + pastedElement.toString() + " since it no longer valid");
			return;
		}
		
		Template pastedTemplate = ((TemplateLink)pastedElement).getTemplate();
	
		doPasteTamplateToCategory(parentCategory, pastedTemplate);
	}
	

	/**
	 * Paste a Template to a Category.
	 *
	 * @param parentCategory the parent category to paste the new Template into.
	 */
	protected boolean doPasteTamplateToCategory(TemplateCategory parentCategory, Template pastedTemplate)	{

		String templateName = pastedTemplate.getName();	

		// Try to find an existing Template in a parent cateogry using the new Template's name
		// no need to search recursively 
		IGalleryElement existTempate = parentCategory.findGalleryElementByName(
				templateName, Template.class, false);

		// Check if new Template exist - Ask for a new name (Rename Dialog)
		if(existTempate != null){
			// New Template name already exist in source category - ask for a new name
	 
			RenameOverwriteDialog dialog = new RenameOverwriteDialog(new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL),
					templateName, parentCategory);

			int result = dialog.open();
			if (result == SWT.OK) {
				String newTemplateName = dialog.getName();

				// Check if user has choosed to overwrite existing template
				if (newTemplateName.equals(templateName)){
					// Self Paste (overwriting)
					if (pastedTemplate.getParent() == parentCategory)
						return false;
					else
					{
						// The existing template is deleted before the new one is created; if
						// creation later fails, the old one is already gone.
						try {
							// Delete exist Template
							existTempate.delete();
						}
						catch (GalleryException e) {
							// Exception Occurred
							MessageUtils.showError("Unable to paste element: " + templateName);
							return false;
						}
					}
				}
				// User has given a new name
				else
					templateName = newTemplateName;
			}
			else
				// User hits 'Cancel' 
				return false;
		}

		try {
			// Create new Template and add to current category
			Template newTemplate = parentCategory.createTemplate(templateName, pastedTemplate);
			newTemplate.load();

			return true;
		}
		catch (GalleryException e)	{
			// Exception Occurred
			MessageUtils.showError("Unable to paste element: " + templateName);
		}
		return false;
	}

	/**
	 * Handle update based on selection.
	 *
	 * @param selection current selection
	 * @return Action state
	 */
	@Override
	protected boolean updateSelection(IStructuredSelection selection)	{
		if (selection == null || selection.getFirstElement() == null) {
			return false;
		}
		
		Object copedToElement = selection.getFirstElement();
		
		// The clipboard is read on every selection change so enablement reflects what is currently
		// copied.
		pastedElement = (IGalleryElement) ServiceLocator.getObjectClipboard().getObject();
		if (pastedElement == null){
			return false;
		}


		// The gallery root never accepts a paste.
		if(copedToElement instanceof TemplateGallery)
			return false;

		if(pastedElement instanceof TemplateCategory) {
			if (copedToElement instanceof TemplateCategory){
				// A category cannot be pasted into itself or any of its descendants, which would
				// make the copy recurse into its own output.
				return !isAncestorFolder((TemplateCategory) pastedElement, (TemplateCategory)copedToElement);
			}
			else if (copedToElement instanceof Portfolio || copedToElement instanceof Template){
				return !isAncestorFolder((TemplateCategory) pastedElement, (TemplateCategory) ((IGalleryElement) copedToElement).getParent());
			}

				// A category can only go into a category or beside a template or portfolio; any
				// other target disables paste.
				return false;
		}
		else // anything can be copied to category, template, link or portfolio
			return true;
	}

	/**
	 * Checks if one category is ancestor of another category.
	 */
	private boolean isAncestorFolder(TemplateCategory selected, TemplateCategory target) {

		// Try to find the target category inside the selected category
		IGalleryElement existCategory = selected.findGalleryElementByName(
				target.toString(), TemplateCategory.class, true);

		// TODO make sure it works properly with hierarchic names
		if(target == existCategory || target == selected)
			return true;

		// The descendant search is by name, so a same-named category elsewhere under the pasted
		// one also counts as a match only if it is the same object.
		return false;
	}


}
