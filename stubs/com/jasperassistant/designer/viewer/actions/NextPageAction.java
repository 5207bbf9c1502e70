/*
 * Stand-in for the "Next Page" action of the JasperAssistant report viewer (served by no registry):
 * moves the viewer to another page of its document.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class NextPageAction extends AbstractReportViewerAction {

	public NextPageAction(IReportViewer viewer) {
		super(viewer);
		setText("Next Page");
		setToolTipText("Next Page");
	}

	@Override
	protected boolean calculateEnabled() {
		IReportViewer viewer = getReportViewer();
		return viewer.getPageIndex() < viewer.getPageCount() - 1;
	}

	public void run() {
		IReportViewer viewer = getReportViewer();
		viewer.setPageIndex(viewer.getPageIndex() + 1);
	}
}
