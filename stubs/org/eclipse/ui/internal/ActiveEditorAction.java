/*
 * Stand-in for the workbench's former internal ActiveEditorAction, which current workbenches no
 * longer ship. Only the members the reporter's actions use: it follows the window's active
 * editor through part events and lets subclasses update their state.
 */
package org.eclipse.ui.internal;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public abstract class ActiveEditorAction extends Action implements IPartListener,
		ActionFactory.IWorkbenchAction {

	private IWorkbenchWindow workbenchWindow;
	private IEditorPart activeEditor;

	protected ActiveEditorAction(String text, IWorkbenchWindow window) {
		super(text);
		this.workbenchWindow = window;
		window.getPartService().addPartListener(this);
		// The editor already active is taken as it is: subclasses' editorActivated runs only for
		// later activations, once their own fields are set.
		IWorkbenchPage page = window.getActivePage();
		if (page != null) {
			activeEditor = page.getActiveEditor();
		}
		updateState();
	}

	public IEditorPart getActiveEditor() {
		return activeEditor;
	}

	public IWorkbenchWindow getWorkbenchWindow() {
		return workbenchWindow;
	}

	protected void editorActivated(IEditorPart editor) {
		activeEditor = editor;
	}

	protected void editorDeactivated(IEditorPart editor) {
		if (activeEditor == editor) {
			activeEditor = null;
		}
	}

	protected void updateState() {
		setEnabled(activeEditor != null);
	}

	@Override
	public void partActivated(IWorkbenchPart part) {
		if (part instanceof IEditorPart && part != activeEditor) {
			if (activeEditor != null) {
				editorDeactivated(activeEditor);
			}
			editorActivated((IEditorPart) part);
		}
		updateState();
	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		if (part == activeEditor) {
			editorDeactivated(activeEditor);
		}
		updateState();
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part) {
	}

	@Override
	public void partDeactivated(IWorkbenchPart part) {
	}

	@Override
	public void partOpened(IWorkbenchPart part) {
	}

	@Override
	public void dispose() {
		if (workbenchWindow != null) {
			workbenchWindow.getPartService().removePartListener(this);
		}
		workbenchWindow = null;
		activeEditor = null;
	}
}
