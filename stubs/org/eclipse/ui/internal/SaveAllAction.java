/*
 * Stand-in for the workbench's former internal SaveAllAction, which current workbenches no
 * longer ship. Only the members the reporter's save action uses: run saves every dirty editor
 * of the active page, and subclasses set the enablement in updateState.
 */
package org.eclipse.ui.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class SaveAllAction extends Action implements ActionFactory.IWorkbenchAction {

	private IWorkbenchWindow workbenchWindow;

	public SaveAllAction(IWorkbenchWindow window) {
		this.workbenchWindow = window;
	}

	public IWorkbenchPage getActivePage() {
		return workbenchWindow == null ? null : workbenchWindow.getActivePage();
	}

	@Override
	public void run() {
		IWorkbenchPage page = getActivePage();
		if (page != null) {
			page.saveAllEditors(false);
		}
	}

	protected void updateState() {
		IWorkbenchPage page = getActivePage();
		setEnabled(page != null && page.getDirtyEditors().length > 0);
	}

	@Override
	public void dispose() {
		workbenchWindow = null;
	}
}
