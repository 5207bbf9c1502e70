/*
 * Acts as the hidden root of ReportView's tree and holds at most one child, the project report
 * fetched from the model service when the root is built. It listens to that report and passes each
 * of its property events on through notifyChanged, so the view subscribed to this root can
 * refresh.
 */
package com.zentera.webload.reporter.ui.views.templates;

import com.zentera.webload.reporter.model.interfaces.IProjectReference;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.ChangeNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class ReportViewRoot extends ChangeNotifier implements
		IProjectReference, PropertyChangeListener {

	private ArrayList<IProjectReference> elements = new ArrayList<IProjectReference>(
			1);

	/**
	 * Field initializers run before the constructor body, so the null check below sees the
	 * looked-up report.
	 */
	private ProjectReport ProjectReport = ServiceLocator
			.getModelServiceProvider().getProjectModel();

	public ReportViewRoot() {
		super();
		// With no project model the root has no children, though hasChildren still answers true.
		if (ProjectReport != null) {
			ProjectReport.addListener(this);
			elements.add(ProjectReport);
		}
	}

	public ArrayList<IProjectReference> getChildren() {
		return elements;
	}

	public Image getImage() {
		return null;
	}

	public IProjectReference getParent() {
		return null;
	}

	public boolean hasChildren() {
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		notifyChanged(evt);

	}

}
