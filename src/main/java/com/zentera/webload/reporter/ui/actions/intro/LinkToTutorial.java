package com.zentera.webload.reporter.ui.actions.intro;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.intro.IIntroManager;

/**
 * Opens the tutorial (the introduction topic of the help) after closing the welcome screen, so
 * the help is not hidden behind it.
 */
public class LinkToTutorial extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	private static final String TUTORIAL_CONTEXT = "com.zentera.webload.Reporter.Introduction"; //$NON-NLS-1$

	public LinkToTutorial() {
	}

	@Override
	public void run(IAction action) {
		IIntroManager manager = PlatformUI.getWorkbench().getIntroManager();
		// closeIntro needs the open intro part; with none open there is nothing to close.
		if (manager.getIntro() != null) {
			manager.closeIntro(manager.getIntro());
		}
		PlatformUI.getWorkbench().getHelpSystem().displayHelp(TUTORIAL_CONTEXT);
	}

	/**
	 * Nothing is kept: the workbench is reached through PlatformUI on each run.
	 */
	@Override
	public void init(IWorkbenchWindow window) {
	}
}
