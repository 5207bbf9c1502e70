/*
 * Stand-in for the page number field of the JasperAssistant report viewer toolbar (served by no
 * registry): shows "page / pages" and goes to the page number typed in and confirmed with Enter.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class PageNumberContributionItem extends ControlContribution {

	private final IReportViewer viewer;
	private Text text;
	private final Runnable listener = this::update;

	public PageNumberContributionItem(IReportViewer viewer) {
		super("pageNumber");
		this.viewer = viewer;
		viewer.addViewerListener(listener);
	}

	@Override
	protected Control createControl(Composite parent) {
		text = new Text(parent, SWT.BORDER | SWT.CENTER);
		text.addListener(SWT.DefaultSelection, e -> {
			try {
				viewer.setPageIndex(Integer.parseInt(text.getText().split("/")[0].trim()) - 1);
			} catch (NumberFormatException ex) {
				// not a number: the field is reset below
			}
			update();
		});
		update();
		return text;
	}

	public void update() {
		if (text != null && !text.isDisposed()) {
			text.setText(viewer.getPageCount() == 0 ? "" : (viewer.getPageIndex() + 1) + " / " + viewer.getPageCount());
		}
	}

	public void dispose() {
		viewer.removeViewerListener(listener);
		super.dispose();
	}
}
