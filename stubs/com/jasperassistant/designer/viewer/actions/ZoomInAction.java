/*
 * Stand-in for the "Zoom In" action of the JasperAssistant report viewer (served by no registry):
 * changes the zoom of the viewer.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

public class ZoomInAction extends AbstractReportViewerAction {

	public ZoomInAction(IReportViewer viewer) {
		super(viewer);
		setText("Zoom In");
		setToolTipText("Zoom In");
	}

	public void run() {
		getReportViewer().setZoom(getReportViewer().getZoom() * 1.25f);
	}
}
