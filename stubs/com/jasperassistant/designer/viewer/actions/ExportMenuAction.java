/*
 * Stand-in for the export drop-down of the JasperAssistant report viewer (served by no registry):
 * a drop-down action whose menu lists the export actions and whose own run is the default one.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class ExportMenuAction extends AbstractReportViewerAction implements IMenuCreator {

	private final MenuManager menuManager = new MenuManager();
	private IAction defaultAction;

	public ExportMenuAction(IReportViewer viewer) {
		super(viewer, AS_DROP_DOWN_MENU);
		setMenuCreator(this);
	}

	public MenuManager getMenuManager() {
		return menuManager;
	}

	public void setDefaultAction(IAction action) {
		defaultAction = action;
	}

	public void run() {
		if (defaultAction != null) {
			defaultAction.run();
		}
	}

	public Menu getMenu(Control parent) {
		return menuManager.createContextMenu(parent);
	}

	public Menu getMenu(Menu parent) {
		return null;
	}

	public void dispose() {
		super.dispose();
		menuManager.dispose();
	}
}
