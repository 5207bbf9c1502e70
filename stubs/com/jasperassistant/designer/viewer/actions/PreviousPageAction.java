/*
 * Stand-in for the "Previous Page" action of the JasperAssistant report viewer (served by no registry):
 * moves the viewer to another page of its document.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class PreviousPageAction extends AbstractReportViewerAction {

	public PreviousPageAction(IReportViewer viewer) {
		super(viewer);
		setText("Previous Page");
		setToolTipText("Previous Page");
	}

	@Override
	protected boolean calculateEnabled() {
		IReportViewer viewer = getReportViewer();
		return viewer.getPageIndex() > 0;
	}

	public void run() {
		IReportViewer viewer = getReportViewer();
		viewer.setPageIndex(viewer.getPageIndex() - 1);
	}
}
