/*
 * Prints the JasperPrint shown in a report viewer from a toolbar action. run reads the viewer's
 * document, posts a status-line message and schedules a background PrintingJob. The job opens the
 * print dialog, maps the outcome to an IStatus, and on a JRException shows an error dialog on the
 * UI thread.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractReportViewerAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.services.ServiceLocator;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintActionLightweight extends AbstractReportViewerAction {

	private Logger log = LoggerFactory.getLogger(getClass());

	public PrintActionLightweight(IReportViewer viewer) {
		super(viewer);
		setText(Messages.PrintAction_label);
		setToolTipText(Messages.PrintAction_tooltip);
		setImageDescriptor(Activator.getImageDescriptor("icons/actions/print.gif")); //$NON-NLS-1$
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/actions/printd.gif")); //$NON-NLS-1$

	}

	@Override
	protected boolean calculateEnabled() {
		// run dereferences the viewer's document, so the action is enabled only while one is
		// loaded.
		return getReportViewer().hasDocument();
	}

	public void run() {
		JasperPrint print = getReportViewer().getDocument();
		log.info("Running PrintActionLightweight action. Printing :" + print.getName());
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage(Messages.PrintActionLightweight_3 + print.getName());

		// schedule returns without waiting, so the status message set above is cleared right after
		// the job is queued, not when printing ends.
		Job printingJob = new PrintingJob(print);
		printingJob.schedule();
		ServiceLocator.getUIServiceProvider().getStatusLine().setMessage("");

	}

	private class PrintingJob extends Job {

		private final JasperPrint print;

		public PrintingJob(JasperPrint print) {
			super(Messages.PrintActionLightweight_3 + print.getName());
			// A system job, so no progress dialog is opened for it.
			setUser(false);
			this.print = print;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			final IStatus failedStatus;

			try {
				// Passing true shows the print dialog; a false result means the user cancelled it,
				// which maps to CANCEL_STATUS.
				boolean isOk = JasperPrintManager.printReport(print, true);
				if (isOk) {
					log.debug("done printing ");
					return Status.OK_STATUS;
				}
				log.debug("Printing canceled");
				return Status.CANCEL_STATUS;
			} catch (JRException e) {
				log.error("Error while printing", e);
				failedStatus = new Status(IStatus.ERROR, "org.eclipse.ui", 0, e.getLocalizedMessage(), e.getCause());
			}

			// The job runs off the UI thread, so the error dialog is posted with syncExec, and the
			// job waits until the dialog is closed before returning the failure status.
			final Display display = PlatformUI.getWorkbench().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(new Shell(display), "Error Printing", Messages.PrintActionLightweight_8, failedStatus);
				}
			});

			return failedStatus;
		}

	}

}
