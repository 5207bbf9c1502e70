/*
 * Stand-in for the "Zoom Out" action of the JasperAssistant report viewer (served by no registry):
 * changes the zoom of the viewer.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class ZoomOutAction extends AbstractReportViewerAction {

	public ZoomOutAction(IReportViewer viewer) {
		super(viewer);
		setText("Zoom Out");
		setToolTipText("Zoom Out");
	}

	public void run() {
		getReportViewer().setZoom(getReportViewer().getZoom() / 1.25f);
	}
}
