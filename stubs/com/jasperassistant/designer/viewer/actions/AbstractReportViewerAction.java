/*
 * Stand-in for the base action of the JasperAssistant report viewer (served by no registry): an
 * action bound to an IReportViewer that re-computes its enabled state whenever the viewer changes.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import org.eclipse.jface.action.Action;

public abstract class AbstractReportViewerAction extends Action {

	private final IReportViewer viewer;
	private final Runnable listener = () -> setEnabled(calculateEnabled());

	public AbstractReportViewerAction(IReportViewer viewer) {
		this(viewer, AS_PUSH_BUTTON);
	}

	protected AbstractReportViewerAction(IReportViewer viewer, int style) {
		super(null, style);
		this.viewer = viewer;
		viewer.addViewerListener(listener);
		setEnabled(calculateEnabled());
	}

	/** Enabled while the viewer shows a document. */
	protected boolean calculateEnabled() {
		return viewer.hasDocument();
	}

	public IReportViewer getReportViewer() {
		return viewer;
	}

	public void dispose() {
		viewer.removeViewerListener(listener);
	}
}
