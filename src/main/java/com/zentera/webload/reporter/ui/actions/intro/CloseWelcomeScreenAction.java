/*
 * Stores false under PREFERENCE_OPEN_INTRO in the plugin preference store, then closes the
 * workbench's current intro part.
 */
package com.zentera.webload.reporter.ui.actions.intro;

import com.zentera.webload.reporter.Activator;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.intro.IIntroManager;

public class CloseWelcomeScreenAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Set by init or by the window constructor; run never reads it, and it is exposed only through
	 * getWindow.
	 */
	private IWorkbenchWindow window;

	public CloseWelcomeScreenAction() {
	}

	public CloseWelcomeScreenAction(IWorkbenchWindow window) {
		init(window);
	}

	public void run(IAction action) {
		// The preference is written before the intro is closed, so it is already saved even if
		// closing the intro throws.
		Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_OPEN_INTRO", false);
		IIntroManager manager = PlatformUI.getWorkbench().getIntroManager();
		manager.closeIntro(manager.getIntro());
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	protected IWorkbenchWindow getWindow() {
		return window;
	}
}
