/*
 * When run, it logs the start and closes the project model returned by the service locator; the
 * constructor and init do nothing, so the action keeps no state of its own.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.services.ServiceLocator;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.slf4j.LoggerFactory;

public class CloseProjectAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	public CloseProjectAction() {
	}


	@Override
	public void init(IWorkbenchWindow window) {
	}

	
	@Override
	public void run(IAction action) {
		LoggerFactory.getLogger(getClass()).info("Start Close Project Action");

		ServiceLocator.getModelServiceProvider().getProjectModel().close();
	}


}
