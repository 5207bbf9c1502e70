/*
 * Stand-in for the "Actual Size" action of the JasperAssistant report viewer (served by no registry):
 * changes the zoom of the viewer.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class ZoomActualSizeAction extends AbstractReportViewerAction {

	public ZoomActualSizeAction(IReportViewer viewer) {
		super(viewer);
		setText("Actual Size");
		setToolTipText("Actual Size");
	}

	public void run() {
		getReportViewer().setZoomMode(IReportViewer.ZOOM_MODE_ACTUAL_SIZE);
	}
}
