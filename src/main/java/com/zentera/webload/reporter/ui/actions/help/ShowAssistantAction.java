/*
 * Opens the assistant view in the active page of the window passed to init, and logs a failure to
 * create the view instead of passing it on.
 */
package com.zentera.webload.reporter.ui.actions.help;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionDelegate;
import org.slf4j.LoggerFactory;

/**
 * Shows the assistant view in the window the action belongs to.
 */
public class ShowAssistantAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run(IAction action) {
		try {
			// init must run before this line, because the window field starts out null and is set
			// only there.
			window.getActivePage().showView("com.zentera.webload.reporter.views.AssistantView");
		} catch (PartInitException e) {
			LoggerFactory.getLogger(getClass()).error("cann't show the assistant view", e);
		}
	}

}
