/*
 * Stand-in for the "Fit Width" action of the JasperAssistant report viewer (served by no registry):
 * changes the zoom of the viewer.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class ZoomFitPageWidthAction extends AbstractReportViewerAction {

	public ZoomFitPageWidthAction(IReportViewer viewer) {
		super(viewer);
		setText("Fit Width");
		setToolTipText("Fit Width");
	}

	public void run() {
		getReportViewer().setZoomMode(IReportViewer.ZOOM_MODE_FIT_WIDTH);
	}
}
