/*
 * Stand-in for the JasperAssistant SWT report viewer (com.jasperassistant.designer.viewer, served
 * by no registry). Shows the current page of a JasperPrint as an image made by JasperReports' own
 * page export (JasperPrintManager.printPageToImage) in a scrolled SWT composite.
 */
package com.jasperassistant.designer.viewer;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.LoggerFactory;

public class ReportViewer implements IReportViewer {

	private JasperPrint document;
	private String message;
	private int pageIndex;
	private float zoom = 1f;
	private int zoomMode = ZOOM_MODE_ACTUAL_SIZE;
	private final List<Runnable> listeners = new ArrayList<Runnable>();
	private ScrolledComposite scroller;
	private Label page;
	private Image image;

	/** The style is accepted for compatibility and not used. */
	public ReportViewer(int style) {
	}

	/** Creates the view; a document set before is shown at once. */
	public Composite createControl(Composite parent) {
		scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		page = new Label(scroller, SWT.NONE);
		scroller.setContent(page);
		scroller.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				if (zoomMode == ZOOM_MODE_FIT_WIDTH || zoomMode == ZOOM_MODE_FIT_PAGE) {
					changed();
				}
			}
		});
		page.addDisposeListener(e -> disposeImage());
		refresh();
		return scroller;
	}

	public JasperPrint getDocument() {
		return document;
	}

	public boolean hasDocument() {
		return document != null;
	}

	public void setDocument(JasperPrint document) {
		this.document = document;
		this.message = null;
		this.pageIndex = 0;
		changed();
	}

	/** Drops the document and shows the message instead. */
	public void unsetDocument(String message) {
		this.document = null;
		this.message = message;
		this.pageIndex = 0;
		changed();
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		if (pageIndex >= 0 && pageIndex < getPageCount()) {
			this.pageIndex = pageIndex;
			changed();
		}
	}

	public int getPageCount() {
		return document == null ? 0 : document.getPages().size();
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		this.zoomMode = ZOOM_MODE_NONE;
		changed();
	}

	public void setZoomMode(int zoomMode) {
		this.zoomMode = zoomMode;
		if (zoomMode == ZOOM_MODE_ACTUAL_SIZE) {
			zoom = 1f;
		}
		changed();
	}

	public void addViewerListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeViewerListener(Runnable listener) {
		listeners.remove(listener);
	}

	private void changed() {
		refresh();
		for (Runnable listener : new ArrayList<Runnable>(listeners)) {
			listener.run();
		}
	}

	/** Renders the current page at the current zoom into the label. */
	private void refresh() {
		if (page == null || page.isDisposed()) {
			return;
		}
		disposeImage();
		page.setText("");
		if (getPageCount() == 0) {
			page.setText(message != null ? message : "");
		} else {
			Rectangle area = scroller.getClientArea();
			if (zoomMode == ZOOM_MODE_FIT_WIDTH && area.width > 0) {
				zoom = (float) area.width / document.getPageWidth();
			} else if (zoomMode == ZOOM_MODE_FIT_PAGE && area.width > 0 && area.height > 0) {
				zoom = Math.min((float) area.width / document.getPageWidth(),
						(float) area.height / document.getPageHeight());
			}
			try {
				image = new Image(page.getDisplay(), toImageData(
						(BufferedImage) JasperPrintManager.printPageToImage(document, pageIndex, zoom)));
				page.setImage(image);
			} catch (JRException e) {
				LoggerFactory.getLogger(ReportViewer.class).error("Cannot render page " + pageIndex, e);
				page.setText(e.getMessage());
			}
		}
		page.setSize(page.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private void disposeImage() {
		if (image != null) {
			image.dispose();
			image = null;
		}
	}

	private static ImageData toImageData(BufferedImage awt) {
		int width = awt.getWidth();
		int height = awt.getHeight();
		ImageData data = new ImageData(width, height, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			awt.getRGB(0, y, width, 1, row, 0, width);
			for (int x = 0; x < width; x++) {
				row[x] &= 0xFFFFFF;
			}
			data.setPixels(0, y, width, row, 0);
		}
		return data;
	}
}
