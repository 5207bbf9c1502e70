/*
 * Sets the introduction help context on the stored window's shell and stores true under
 * PREFERENCE_OPEN_INTRO; it does not itself open the intro part.
 */
package com.zentera.webload.reporter.ui.actions.intro;

import com.zentera.webload.reporter.Activator;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class OpenWelcomeScreenAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;

	public OpenWelcomeScreenAction() {
	}

	public OpenWelcomeScreenAction(IWorkbenchWindow window) {
		init(window);
	}

	public void run(IAction action) {
		// Needs a window from init or the window constructor; if the no-argument constructor is
		// used and init is never called, window is null and this call throws.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(window.getShell(), "com.zentera.webload.Reporter.Introduction");
		Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_OPEN_INTRO", true);
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	protected IWorkbenchWindow getWindow() {
		return window;
	}
}
