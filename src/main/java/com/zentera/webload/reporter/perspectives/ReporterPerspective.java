/*
 * Builds the reporter's initial page layout, with the project view in a top-left folder and the
 * gallery and reports views stacked below it, none of which can be closed.
 */
package com.zentera.webload.reporter.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class ReporterPerspective implements IPerspectiveFactory
{
	public ReporterPerspective() {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The editor area's id is the reference part for the first folder.
		String editorArea = layout.getEditorArea();
		layout.setEditorAreaVisible(true);
	
		// Create left top folder and add the project view
		IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$
		// These ids must match the ids under which the views are registered with the workbench, or
		// the folders stay empty.
		topLeft.addView("com.zentera.webload.reporter.views.ProjectView");
		// With setCloseable(false), users cannot close the project view; the same is done for the
		// other two views.
		layout.getViewLayout("com.zentera.webload.reporter.views.ProjectView").setCloseable(false);
		
		// Create left bottom folder and add the gallery and reports views
		IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.4f, "topLeft"); //$NON-NLS-1$
		bottomLeft.addView("com.zentera.webload.reporter.views.GalleryView");
		layout.getViewLayout("com.zentera.webload.reporter.views.GalleryView").setCloseable(false);
		bottomLeft.addView("com.zentera.webload.reporter.views.ReportsView");
		layout.getViewLayout("com.zentera.webload.reporter.views.ReportsView").setCloseable(false);
		
		// Makes the named action set visible whenever this perspective is opened.
		layout.addActionSet("com.zentera.webload.reporter.actions.SimpleActions");
		
	}	
}
