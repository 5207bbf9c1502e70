/*
 * Imports a load session file and makes the imported session the main session. run takes the file
 * name from the constructor or an .ls file dialog, then runs an ImportAdapter in a user job. When
 * the job is done, its listener hands the adapter's result to ImportResultHandler on the UI
 * thread. run keeps dispatching UI events until that handler sets finished, so isStatusOK is
 * meaningful once run returns. A positive result is a session id: the session is loaded from the
 * database, set as main session, and the default portfolio is opened unless the preference is the
 * "none" label. A zero or negative result is a code turned into a message by
 * ImportAdapter.resolveError.
 */
package com.zentera.webload.reporter.ui.actions.session;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.progress.IProgressConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSessionAction extends SelectionListenerAction {
	/**
	 * statusOK and finished are written by ImportResultHandler and read by run. Both run on the UI
	 * thread because the handler is invoked through syncExec.
	 */
	private boolean statusOK;
	private boolean finished;
	public Logger log = LoggerFactory.getLogger(ImportSessionAction.class);
	private String fileName;

	/**
	 * Skips the file dialog for the first run only, since run clears fileName when done. No image,
	 * tooltip or id is set here.
	 */
	public ImportSessionAction(String fileName) {
		super("&Open Load Session ");

		this.fileName = fileName;
	}

	public ImportSessionAction() {
		super("&Open Load Session ");
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/import_session.png"));
		setToolTipText(Messages.ImportSessionAction_1);
		setId("com.zentera.webload.reporter.ui.actions.intro.ImportSessionAction");

		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchHelpSystem helpSystem = workbench.getHelpSystem();
		helpSystem.setHelp(this, "com.zentera.webload.Reporter.Importing_Load_Sessions");

	}

	@Override
	public void run() {

		if (fileName == null) {
			FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.APPLICATION_MODAL);
			String[] extensions = { "*.ls" };
			dialog.setFilterExtensions(extensions);
			// open returns null when the dialog is cancelled, which the blank check below turns
			// into an early return.
			fileName = dialog.open();
		}

		if (StringUtils.isBlank(fileName)) {
			log.debug("No file selected . import action canceled");
			return;
		}
		final ImportAdapter importAdapter = new ImportAdapter(fileName);
		Job job = new Job("Importing: " + FilenameUtils.getBaseName(fileName)) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					importAdapter.run(monitor);
				} catch (InvocationTargetException e) {
					log.error("Error in importer", e);
					return new Status(IStatus.ERROR, "org.eclipse.ui", e.toString(), e);
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				}

				// The info message is shown only when the job's progress is not in a modal dialog
				// and the project model has no children.
				Boolean isModal = (Boolean) getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
				if (isModal != null && !isModal
						&& !ServiceLocator.getModelServiceProvider().getProjectModel().hasChildren()) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageUtils.showInfo("Session data import finish");
						}
					});

				}

				return Status.OK_STATUS;
			}

		};
		job.setPriority(Job.LONG);
		job.setUser(true);

		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				log.debug("Importer result: {}", importAdapter.getResult());
				// The listener runs on the job's thread, so the handler is moved to the UI thread.
				// This is also what ends the wait loop in run.
				Display.getDefault().syncExec(new ImportResultHandler(importAdapter.getResult()));
			}
		});

		statusOK = finished = false;
		job.schedule();
		// Waits, still dispatching UI events, until the result handler has run, so statusOK tells
		// whether a session was imported.
		Display display = Display.getCurrent();
		// Off the UI thread Display.getCurrent is null, so run returns at once without waiting for
		// the result.
		while (display != null && !finished) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		// Cleared so the next run prompts for a file again.
		fileName = null;
	}

	public boolean isStatusOK() {
		return statusOK;
	}

	class ImportResultHandler implements Runnable {
		private final int result;

		public ImportResultHandler(int result) {
			this.result = result;
		}

		@Override
		public void run() {
			// Set before any branch so that run's wait loop ends on every path, including the
			// early returns below.
			finished = true;
			// For example, a result of 0 shows resolveError(0) as an error, while -100 shows its
			// text as information.
			if (result <= 0) {
				String err = ImportAdapter.resolveError(result);
				// -100 is reported as information rather than as an error
				if (result == -100)
					MessageUtils.showInfo(err);
				else
					MessageUtils.showError(err);
				return;

			} else {

				if (result > 0) {
					final String portfolioName = Activator.getDefault().getPreferenceStore()
							.getString("DEFAULT_PORTFOLIO");

					// Get the imported session
					SessionData newSessionData;
					try {
						newSessionData = ServiceLocator.getDatabaseServiceProvider().getDatabase()
								.getSessionById(result);
					} catch (SQLException e) {
						MessageUtils.showError(Messages.ImportSessionAction_3 + result, e);
						return;
					}

					// An id with no matching row in the database is reported here instead of
					// setting a null main session.
					if (newSessionData == null) {
						MessageUtils.showError(Messages.ImportSessionAction_0);
						return;
					}

					ServiceLocator.getModelServiceProvider().setMainSession(newSessionData);
					TemplateUtils.setSessionSelected(true);
					statusOK = true;

					String msg = Messages.ImportSessionAction_4;
					ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(msg);

					// Comparing with the localized "none" label means the preference stores that
					// label text itself.
					if (Messages.ReporterPreferencePage_UsePortfolioNone.equals(portfolioName)) {
						log.debug("PreferencePage Option :Use Portfolio None. Not open portfolio.");
					} else {

						Portfolio portfolio = (Portfolio) ServiceLocator.getModelServiceProvider().getGallery()
								.findGalleryElementByName(portfolioName, Portfolio.class, true);

						TemplateUtils.openReportEditor(portfolio, StringUtils.EMPTY);
					}

				}

			}

		}
	}

}
