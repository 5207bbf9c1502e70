/*
 * Stand-in for the "Last Page" action of the JasperAssistant report viewer (served by no registry):
 * moves the viewer to another page of its document.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class LastPageAction extends AbstractReportViewerAction {

	public LastPageAction(IReportViewer viewer) {
		super(viewer);
		setText("Last Page");
		setToolTipText("Last Page");
	}

	@Override
	protected boolean calculateEnabled() {
		IReportViewer viewer = getReportViewer();
		return viewer.getPageIndex() < viewer.getPageCount() - 1;
	}

	public void run() {
		IReportViewer viewer = getReportViewer();
		viewer.setPageIndex(viewer.getPageCount() - 1);
	}
}
