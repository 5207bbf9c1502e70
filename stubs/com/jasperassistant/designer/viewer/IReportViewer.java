/*
 * Stand-in for the IReportViewer interface of the JasperAssistant SWT report viewer
 * (com.jasperassistant.designer.viewer, served by no registry). Holds the shown JasperPrint, the
 * current page and the zoom, and tells listeners when any of them change.
 */
package com.jasperassistant.designer.viewer;

import net.sf.jasperreports.engine.JasperPrint;

public interface IReportViewer {

	/** Zoom set explicitly by setZoom. */
	int ZOOM_MODE_NONE = 0;
	/** Zoom 1. */
	int ZOOM_MODE_ACTUAL_SIZE = 1;
	/** Zoom that fits the page width into the view. */
	int ZOOM_MODE_FIT_WIDTH = 2;
	/** Zoom that fits the whole page into the view. */
	int ZOOM_MODE_FIT_PAGE = 3;

	JasperPrint getDocument();

	boolean hasDocument();

	/** Zero-based index of the shown page. */
	int getPageIndex();

	void setPageIndex(int pageIndex);

	/** Number of pages of the document, 0 without one. */
	int getPageCount();

	float getZoom();

	/** Sets an explicit zoom factor (1 = actual size) and zoom mode NONE. */
	void setZoom(float zoom);

	void setZoomMode(int zoomMode);

	/** The listener runs after the document, page or zoom changed. */
	void addViewerListener(Runnable listener);

	void removeViewerListener(Runnable listener);
}
