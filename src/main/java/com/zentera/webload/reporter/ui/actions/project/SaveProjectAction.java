/*
 * Saves the project, and keeps its enabled state in step with the project model's dirty flag
 * through a property-change listener. Without a project file, save turns into save-as and then
 * saves the editors. With one, the project is validated, the editors are saved, then the project
 * itself, and the enabled state is refreshed. The listener is added in the constructor and removed
 * in `dispose`.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.SaveAllAction;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.slf4j.LoggerFactory;

/**
 * Save project
 *
 */
public class SaveProjectAction extends SaveAllAction implements PropertyChangeListener {

	/**
	 * Constructor - set action
	 * 
	 * @param window
	 */
	public SaveProjectAction(final IWorkbenchWindow window) {
		// The workbench's save-all action supplies the saving of open editors that `run` delegates
		// to through `super.run()`.
		super(window);
		setText(WorkbenchMessages.SaveAction_text);
		setToolTipText(WorkbenchMessages.SaveAction_toolTip);
		setId("save");
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/save_report.png"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/save_report_DIS.png"));
		setActionDefinitionId("org.eclipse.ui.file.save");
		// This registration must be matched by the removal in `dispose`, or the model keeps a
		// reference to a disposed action.
		ServiceLocator.getModelServiceProvider().getProjectModel().addListener(this);
	}

	/**
	 * Save project
	 */
	@Override
	public void run() {
		LoggerFactory.getLogger(this.getClass()).debug("Start Save Project (report) Action");
		ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();
		if (!projectModel.hasProjectFile()) {
			if (!projectModel.doSaveAs())
				return;
			// On the save-as path `doSave` and `updateState` are not called here; only the editors
			// are saved after the location is chosen.
			super.run();
		} else {
			if (!projectModel.validateProject())
				return;
			super.run();
			// Editors are saved before the project file, and the state is refreshed afterwards so
			// a now-clean project disables the action.
			projectModel.doSave();
			updateState();
		}
	}

	/**
	 * The action is disabled with no active page; otherwise it is enabled exactly when the project
	 * model reports unsaved changes.
	 */
	protected void updateState() {
		IWorkbenchPage page = getActivePage();
		if (page == null) {
			setEnabled(false);
			return;
		}
		if (ServiceLocator.getModelServiceProvider().getProjectModel().isDirty())
			setEnabled(true);
		else
			setEnabled(false);
	}

	/**
	 * Listener of save event - Sets the state of the save action
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only the `ProjectSave` event refreshes the state; all other property names are ignored.
		if ("ProjectSave".equals(evt.getPropertyName())) {
			updateState();
		}
	}

	@Override
	public void dispose() {
		ServiceLocator.getModelServiceProvider().getProjectModel().removeListener(this);
		super.dispose();
	}
}
