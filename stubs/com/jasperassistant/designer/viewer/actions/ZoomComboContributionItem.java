/*
 * Stand-in for the zoom combo of the JasperAssistant report viewer toolbar (served by no
 * registry): shows the zoom in percent and sets the zoom chosen or typed in.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ZoomComboContributionItem extends ControlContribution {

	private static final String[] ZOOMS = { "50%", "75%", "100%", "125%", "150%", "200%", "400%" };
	private final IReportViewer viewer;
	private Combo combo;
	private final Runnable listener = this::update;

	public ZoomComboContributionItem(IReportViewer viewer) {
		super("zoomCombo");
		this.viewer = viewer;
		viewer.addViewerListener(listener);
	}

	@Override
	protected Control createControl(Composite parent) {
		combo = new Combo(parent, SWT.DROP_DOWN);
		combo.setItems(ZOOMS);
		combo.addListener(SWT.Selection, e -> apply());
		combo.addListener(SWT.DefaultSelection, e -> apply());
		update();
		return combo;
	}

	private void apply() {
		try {
			float percent = Float.parseFloat(combo.getText().replace("%", "").trim());
			if (percent > 0) {
				viewer.setZoom(percent / 100f);
			}
		} catch (NumberFormatException e) {
			// not a number: the combo is reset below
		}
		update();
	}

	public void update() {
		if (combo != null && !combo.isDisposed()) {
			combo.setText(Math.round(viewer.getZoom() * 100) + "%");
			combo.setEnabled(viewer.hasDocument());
		}
	}

	public void dispose() {
		viewer.removeViewerListener(listener);
		super.dispose();
	}
}
