/*
 * Imports a template category from a file the user picks into the gallery's "Templates" category.
 * The action gets the gallery from the model service and stops at once if none is set. It opens an
 * ImportCategoryDialog in a new modal shell, seeded with the last used source path. On OK it
 * remembers the chosen file's path, imports the category, and reports success on the status line
 * and in the log, or shows an error dialog on failure.
 */
package com.zentera.webload.reporter.ui.actions.file;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.imports.ImportCategoryDialog;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.LoggerFactory;

public class ImportCategoryAction extends Action {
	
	/**
	 * Static, so the last source path is shared by every instance and kept across runs; it is
	 * seeded from the GALLERY_PATH preference only while it is still null.
	 */
	public static String sourceGalleryPath;
	
	/**
	 * Create a new <code>ImportCategoryAction</code>.
	 */
	public ImportCategoryAction() {
		super(Messages.ImportCategoryAction_0);
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/import_template.png")); //$NON-NLS-1$
	}
	

	/*
	 * (Non-Javadoc) Method declared on IAction.
	 */
	public void run() {
		LoggerFactory.getLogger(getClass()).debug("Start importing category.");
		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		if (gallery == null) {
			LoggerFactory.getLogger(getClass()).error("No gallery exist.");
			return;
		}
		
		// A modal shell on the current display serves as parent for the dialog and for any error
		// dialog.
		final Shell shell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		if(sourceGalleryPath == null){
			sourceGalleryPath = Activator.getDefault().getPreferenceStore().getString("GALLERY_PATH");
		}
		ImportCategoryDialog ImportDialog = new ImportCategoryDialog(shell, sourceGalleryPath);
        int result = ImportDialog.open();
        
        // Any other result, such as a cancel, ends the action without importing anything or
        // changing the remembered path.
        if(result == SWT.OK){
	        String categoryName = ImportDialog.getCategoryName();
	        File sourceCategoryFile = ImportDialog.getCategoryFile();
	        // Stored before the import is tried, so the next dialog opens at this location even
	        // when the import fails.
	        sourceGalleryPath = sourceCategoryFile.getAbsolutePath();
	        
	        LoggerFactory.getLogger(getClass()).debug("Start importing category. Category Name = "+ categoryName +" from :  " + sourceGalleryPath);
	        // Imported into the gallery's "Templates" category, where New Category puts new ones.
	        try {
	        	((TemplateCategory) gallery.findGalleryElementByName("Templates", TemplateCategory.class, false))
	        			.importCategory(categoryName, sourceCategoryFile);
	        } catch (GalleryException e) {
	        	// Returns right after the error is shown, so neither a success message nor a log
	        	// entry is written for a failed import.
	        	MessageUtils.showError(shell, "Error importing category : " + categoryName, e);
	        	return;
	        }
	        
	        
	        
	        String msg = NLS.bind("Category {0} was added to gallery", categoryName);
			LoggerFactory.getLogger(getClass()).info(msg);
			// Relies on a status line manager having been set on the UI service provider.
			ServiceLocator.getUIServiceProvider().getStatusLine()
					.setMessage(msg);
			
		}
	}
}
