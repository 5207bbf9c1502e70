package com.zentera.webload.reporter.ui.widgets;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * Check box tree of the agenda widget. In a custom (interactive) report the checked statistics
 * sit deep in the tree, so their tree items are created and their parents expanded before they
 * are checked; a plain tree item that was never created cannot show a check mark.
 */
public class AgendaCheckedTreeViewer extends CheckboxTreeViewer {

	private boolean customReport;

	public AgendaCheckedTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	public void setCustomReport(boolean customReport) {
		this.customReport = customReport;
	}

	/**
	 * Made public so the widget can create an element's item (and expand its path) on demand.
	 */
	@Override
	public Widget internalExpand(Object element, boolean expand) {
		return super.internalExpand(element, expand);
	}

	@Override
	public void setCheckedElements(Object[] elements) {
		// Only custom reports need this; other trees are checked directly.
		if (customReport && getContentProvider() instanceof ITreeContentProvider) {
			ITreeContentProvider provider = (ITreeContentProvider) getContentProvider();
			for (Object element : elements) {
				Object parent = provider.getParent(element);
				// Root elements already have items, so only nested ones need their path expanded.
				if (parent != null) {
					internalExpand(element, true);
				}
			}
		}
		// Runs after the expansion, when every element to check has an item that can show the
		// mark.
		super.setCheckedElements(elements);
	}
}
