package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.imports.ImportTemplateDialog;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.LoggerFactory;

/**
 * This class import a Template dir to a Gallery
 * 
 */
public class ImportTemplateAction extends SelectionListenerAction {


	/**
	 * This static field keeps the last import directory across all instances, so the next dialog
	 * opens there.
	 */
	public static String sourceGalleryPath = null;
	
	public ImportTemplateAction() {
		super(Messages.ImportTemplateDialog_0); 
		this.setImageDescriptor(Activator.getImageDescriptor("icons/actions/import_template.png")); //$NON-NLS-1$
	}

	/**
	 * When running action is executed user gets to file selection.
	 * Once file was selected template is imported to category
	 * If an error occur error dialog and logs are invoked
	 */
	@Override
	public void run() {
		
		TemplateGallery galelly = ServiceLocator.getModelServiceProvider().getGallery();
		if(galelly == null){
			LoggerFactory.getLogger(this.getClass()).error("No gallery exist."); //$NON-NLS-1$
			return;
		}
		Shell shell = new Shell(Display.getCurrent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		ArrayList<TemplateCategory> categories = (ArrayList<TemplateCategory>) galelly.getChildren();
		// With no categories, the user is asked whether to create one, and any answer other than
		// Yes stops the import.
		if(categories.size() == 0){
			MessageBox msgBox = new MessageBox(shell,  SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msgBox.setText(Messages.dialogs_title_info);
			msgBox.setMessage(Messages.ImportTemplateAction_no_categories_available); 
			LoggerFactory.getLogger(this.getClass()).debug(Messages.ImportTemplateAction_no_categories_available);
			int  res = msgBox.open();
			if(res != SWT.YES) return;
			
			//display create new category dialog
			NewCategoryAction tmpAction = new NewCategoryAction();
			// NewCategoryAction has no selection here, and the gallery has no "Templates" category,
			// so the new category is made at the gallery's top level.
			tmpAction.run();
		}

		// The children are read again because the new-category step may have added a category; the
		// user can also cancel that step.
		categories = (ArrayList<TemplateCategory>) galelly.getChildren();
		
		if(categories.size() == 0){
			LoggerFactory.getLogger(this.getClass()).warn("No category was created . stop import template action."); //$NON-NLS-1$
			return;
		}

		//for open view if sourceGalleryPath is null , we take the default gallery path.
		if(sourceGalleryPath == null){
			// The preference is read only while the field is null; after a successful import the
			// field keeps the last directory.
			sourceGalleryPath = Activator.getDefault().getPreferenceStore().getString("GALLERY_PATH"); //$NON-NLS-1$
		}
		ImportTemplateDialog d = new ImportTemplateDialog(shell, getStructuredSelection(), sourceGalleryPath);
		
		int ret = d.open();
		if(ret == SWT.OK){
			String newTemplateName = d.getTemplateName();
			File inputDirectory = d.getTemplateFile();
			TemplateCategory category  = d.getTemplateCategory();
			// The path is remembered before the import runs, so it is kept even when the import
			// fails.
			sourceGalleryPath = inputDirectory.getAbsolutePath();
			LoggerFactory.getLogger(this.getClass()).info("Imported Template Name = " + newTemplateName + " from :  " + sourceGalleryPath + " to: " + category.getName());  //$NON-NLS-1$//$NON-NLS-2$
			try {
				category.importTemplate(newTemplateName, inputDirectory);
			} catch (GalleryException e) {
				LoggerFactory.getLogger(this.getClass()).error("Error while importing template", e); //$NON-NLS-1$
				
				MessageDialog.openError(shell, Messages.dialogs_title_error, NLS.bind(Messages.ImportTemplateAction_Err, newTemplateName));
				return;
			}
			// The status line is updated only after a successful import, since the catch returns
			// first.
			ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(NLS.bind(Messages.ImportTemplateAction_TemplateAdded, newTemplateName, category.getName()));
		
		}
		


	}

	

}
