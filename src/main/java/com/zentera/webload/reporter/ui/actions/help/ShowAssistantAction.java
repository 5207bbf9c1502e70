package com.zentera.webload.reporter.ui.actions.help;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Both callbacks are empty, so invoking this action has no effect.
 */
public class ShowAssistantAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {
	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public void run(IAction action) {
	}

}
