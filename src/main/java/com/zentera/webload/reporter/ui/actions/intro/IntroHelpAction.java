/*
 * Closes the workbench intro part, then opens the workbench help display; the window given to the
 * constructor or to init is ignored, so the action keeps no state.
 */
package com.zentera.webload.reporter.ui.actions.intro;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.intro.IIntroManager;

public class IntroHelpAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	public IntroHelpAction() {
	}

	/**
	 * The window argument is dropped, unlike in the other intro actions, which store it through
	 * init.
	 */
	public IntroHelpAction(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		IIntroManager manager = PlatformUI.getWorkbench().getIntroManager();
		manager.closeIntro(manager.getIntro());
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.displayHelp();
	}
	
	public void init(IWorkbenchWindow window) {
	}

}
