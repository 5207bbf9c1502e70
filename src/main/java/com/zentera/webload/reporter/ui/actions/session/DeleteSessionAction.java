/*
 * Deletes load sessions chosen in a dialog, from both the database and the in-memory model. run
 * seeds the DeleteSessionDialog with the first selected SessionData and with any sessions given
 * through setDeleteMaintenance. On OK it schedules a background job that deletes each session by
 * id and then vacuums the database. The UI thread meanwhile removes the same sessions from the
 * database provider and model without waiting for the job. The delegate methods init, dispose and
 * selectionChanged do nothing, and run(IAction) simply calls run.
 */
package com.zentera.webload.reporter.ui.actions.session;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.dialogs.sessions.DeleteSessionDialog;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteSessionAction extends SelectionListenerAction implements IWorkbenchWindowActionDelegate {
	private Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Filled by setDeleteMaintenance and never cleared by run, so the same list is offered again
	 * on each later run.
	 */
	private List<SessionData> sessionToDelete;

	public DeleteSessionAction() {
		super("Delete Sessions");
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/delete_session.png"));
		setToolTipText("Delete Sessions");
		setId("actions.DeleteSessionAction");
	}

	/**
	 * The shell argument is not used; this behaves like the no-argument constructor.
	 */
	public DeleteSessionAction(Shell shell) {
		this();
	}

	public void run(IAction action) {
		run();
	}

	public void run() {
		// Display.getCurrent is non-null only on the UI thread, so run must be called there.
		DeleteSessionDialog dialog = new DeleteSessionDialog(Display.getCurrent().getActiveShell());

		//getting current selection
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();

		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Only the first selected element is checked; other selected sessions are not passed
			// to the dialog.
			if (structuredSelection.getFirstElement() instanceof SessionData) {
				//we have A session
				SessionData session = (SessionData) structuredSelection.getFirstElement();
				dialog.setMainSession(session);
			}

		}

		if (sessionToDelete != null && !sessionToDelete.isEmpty()) {
			//setting old session being deleted
			dialog.setAdditionalSelectedSessions(sessionToDelete);

		}

		int result = dialog.open();
		// Cancel or closing the dialog returns without deleting anything.
		if (result != IDialogConstants.OK_ID)
			return;
		else {
			final List<SessionData> sessions = dialog.getAllSelectedSessions();

			//Deleting from database

			Job deleteSessionsJob = new Job("Delete sessions") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.DeleteSessionAction_5, IProgressMonitor.UNKNOWN);

					for (SessionData session : sessions) {
						// Cancellation is checked before each session, so sessions already deleted
						// stay deleted when the job stops early.
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;

						int sessionId = session.getSessionId();
						log.info("Deleting session from database with SessionID: " + sessionId);

						monitor.subTask(Messages.DeleteSessionAction_7 + sessionId);

						try {
							ServiceLocator.getDatabaseServiceProvider().getDatabase().deleteSessionByID(sessionId, monitor);
						} catch (SQLException e) {
							log.error("Error deleting sesssion. Cancelled? "+ monitor.isCanceled(), e);

							// An SQLException raised while the monitor is cancelled is reported as
							// a cancel, not as an error.
							if (monitor.isCanceled())
								return Status.CANCEL_STATUS;
							else
								return new Status(IStatus.ERROR, "org.eclipse.ui", "Error deleting session", e);
						}

					}

					log.info("Running vacuum");
					// The vacuum is reached only after every session was deleted without an
					// exception.
					monitor.subTask("Performing database cleanup");
					try {
						ServiceLocator.getDatabaseServiceProvider().getDatabase().vacuum(monitor);
					} catch (SQLException e) {
						log.error("Error cleanup. Cancelled? "+ monitor.isCanceled(), e);

						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;
						return new Status(IStatus.ERROR, "org.eclipse.ui", "Error in vacuum", e);
					}

					return Status.OK_STATUS;
				}
			};
			deleteSessionsJob.setPriority(Job.LONG);
			deleteSessionsJob.schedule();

			// This runs right after scheduling, so the model drops the sessions before the
			// database job finishes, even if that job later fails or is cancelled.
			for (SessionData sessionData : sessions) {
				ServiceLocator.getDatabaseServiceProvider().removeSession(sessionData.getSessionId());
				ServiceLocator.getModelServiceProvider().deleteFromCurrentSession(sessionData);
			}

			ServiceLocator.getUIServiceProvider().getStatusLine().setMessage("Session deleted");
		}
	}

	@Override
	public void init(IWorkbenchWindow window) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {

	}

	/**
	 * Keeps the caller's list itself; later changes to it are seen by run.
	 */
	public void setDeleteMaintenance(List<SessionData> oldsessions) {
		sessionToDelete = oldsessions;
	}

}
