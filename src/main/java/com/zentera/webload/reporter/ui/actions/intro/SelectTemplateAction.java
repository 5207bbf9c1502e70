/*
 * Closes the current intro part and then shows the gallery view in the active page of the active
 * workbench window; a failure to create the view is logged rather than passed on.
 */
package com.zentera.webload.reporter.ui.actions.intro;

import com.zentera.webload.reporter.Activator;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.intro.IIntroPart;
import org.slf4j.LoggerFactory;

public class SelectTemplateAction extends ActionDelegate implements IWorkbenchWindowActionDelegate {

	/**
	 * Stored by init or the constructor and readable through getWindow, but run uses the
	 * workbench's active window instead.
	 */
	private IWorkbenchWindow window;

	public SelectTemplateAction() {
	}

	public SelectTemplateAction(IWorkbenchWindow window) {
		init(window);
	}

	public void run(IAction action) {
		IIntroPart introPart = Activator.getDefault().getWorkbench().getIntroManager().getIntro();

		// The intro is closed before the view is requested, so it stays closed even when showView
		// fails.
		Activator.getDefault().getWorkbench().getIntroManager().closeIntro(introPart);

		try {
			
			// The page comes from whichever workbench window is active now, not from the stored
			// window field.
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
			page.showView("com.zentera.webload.reporter.views.GalleryView");
		} catch (PartInitException e) {
			LoggerFactory.getLogger(getClass()).error("cann't switch  to Gallery view", e);
		}
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	protected IWorkbenchWindow getWindow() {
		return window;
	}

}
