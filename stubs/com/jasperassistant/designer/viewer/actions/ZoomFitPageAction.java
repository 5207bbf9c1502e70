/*
 * Stand-in for the "Fit Page" action of the JasperAssistant report viewer (served by no registry):
 * changes the zoom of the viewer.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class ZoomFitPageAction extends AbstractReportViewerAction {

	public ZoomFitPageAction(IReportViewer viewer) {
		super(viewer);
		setText("Fit Page");
		setToolTipText("Fit Page");
	}

	public void run() {
		getReportViewer().setZoomMode(IReportViewer.ZOOM_MODE_FIT_PAGE);
	}
}
