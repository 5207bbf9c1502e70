/*
 * Stand-in for the "First Page" action of the JasperAssistant report viewer (served by no registry):
 * moves the viewer to another page of its document.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class FirstPageAction extends AbstractReportViewerAction {

	public FirstPageAction(IReportViewer viewer) {
		super(viewer);
		setText("First Page");
		setToolTipText("First Page");
	}

	@Override
	protected boolean calculateEnabled() {
		IReportViewer viewer = getReportViewer();
		return viewer.getPageIndex() > 0;
	}

	public void run() {
		IReportViewer viewer = getReportViewer();
		viewer.setPageIndex(0);
	}
}
