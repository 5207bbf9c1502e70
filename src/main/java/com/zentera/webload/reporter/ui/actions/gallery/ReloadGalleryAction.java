/*
 * Re-applies gallery configuration and then reloads the gallery model. It can run as a workbench
 * action tied to the standard Refresh command, or as a runnable with progress. The no-argument run
 * calls the monitor version and turns its checked exceptions into error dialogs.
 */
package com.zentera.webload.reporter.ui.actions.gallery;

import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reload gallery action - reconfigures the galleries
 * and reloads the gallery model.
 *
 */
public class ReloadGalleryAction extends Action implements IRunnableWithProgress {

 
	public ReloadGalleryAction() {
		super(Messages.ReloadGalleryAction_0);	
		// These ids bind the action to the workbench's standard Refresh action and command.
		setId(ActionFactory.REFRESH.getId());
		setActionDefinitionId("org.eclipse.ui.file.refresh"); //$NON-NLS-1$
	}

	// run implementation of the action representation
	public void run() {		
		try {
			// A NullProgressMonitor discards all progress reports, so a direct invocation shows no
			// progress.
			run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			MessageUtils.showError(Messages.ReloadGalleryAction_1, e);
		} catch (InterruptedException e) {
			MessageUtils.showError(Messages.ReloadGalleryAction_2, e);
		}
	}

	// Action execution
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
	InterruptedException {
																					 
		Logger logger = LoggerFactory.getLogger(getClass());
		logger.debug("Start Reload Gallery Action");
		
		// The amount of work is not known ahead of time, so the monitor reports indeterminate
		// progress.
		monitor.beginTask(Messages.ReloadGallery_gallery, IProgressMonitor.UNKNOWN);
		
		
		// Galleries are configured before the model is loaded, so the load reads the freshly
		// applied configuration.
		Configurator.configureGalleries();		
		ServiceLocator.getModelServiceProvider().loadGallery();		
		
		
		// This is reached only when both calls return normally. An unchecked exception from either
		// call skips done.
		monitor.done();
	}

}
