/*
 * Collects the application's logs into a timestamped zip file, then opens an email with that zip
 * attached, with both steps run inside one progress dialog. The menu entry point run() hands off
 * to run(monitor), which builds the zip path from the ZIPPED_LOGS_LOCATION_PATH preference. It
 * then runs the zip step and the email step in that order on the UI thread. A failure or a cancel
 * in either step is reported to the user, and the remaining step is skipped.
 */
package com.zentera.webload.reporter.ui.actions.file;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.ui.actions.help.CreateZippedLogsAction;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class generate a Email With All the logs attach.
 */
public class SendLogAction extends Action implements IAction,
		IRunnableWithProgress {

	
	
	public SendLogAction(){
		super("Send &Logs"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/toolbar/WLA_Send.png")); //$NON-NLS-1$
	
	
	}
	@Override
	public void run() {
		
		// Passes no monitor; run(monitor) never reads its argument because the progress dialog
		// below supplies its own.
		this.run(null);
		
	}

	
	
	@Override
	public void run(IProgressMonitor monitor) {

		Display current = Display.getCurrent();
		Shell shell = new Shell(current);
		Date date = new Date();
		// The time part uses hyphens instead of colons so that the text is valid inside a file
		// name.
		Format formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss"); //$NON-NLS-1$
		String currentDate = formatter.format(date);
		
		String outputPath = Activator.getDefault().getPreferenceStore().getString("ZIPPED_LOGS_LOCATION_PATH"); //$NON-NLS-1$
		
		
		// The path is the preference folder, the platform separator, analytics_logs-, the
		// timestamp and .zip, so each run writes a separately named file.
		String outFilename = outputPath + File.separator + "analytics_logs-" + currentDate + ".zip"; //$NON-NLS-1$ //$NON-NLS-2$
		
		LoggerFactory.getLogger(this.getClass()).info("creating zip logs : " + outFilename); //$NON-NLS-1$
		LoggerFactory.getLogger(this.getClass()).info("creating a log Email." + outFilename); //$NON-NLS-1$
		ProgressMonitorDialog d = new ProgressMonitorDialog(shell);
		try {
			// With false, each step runs on the UI thread, and with true the step can be
			// cancelled. The zip must be written first because the email step attaches the same
			// outFilename, and an exception here skips the email step.
			d.run(false, true, new CreateZippedLogsAction(shell, outFilename));
			d.run(false, true, new SendEmailAction(shell,
					"support@mail.example", Messages.SendLogAction_5, Messages.SendLogAction_6, //$NON-NLS-1$
					outFilename));

		} catch (InvocationTargetException e) {
			MessageUtils.showWarning(shell, Messages.SendLogAction_7, e);
		} catch (InterruptedException e) {
			// A cancel in either step ends up here and is shown as information, not as a warning.
			MessageUtils.showInfo(shell, Messages.dialogs_title_canceled, Messages.SendLogAction_canceled);
			LoggerFactory.getLogger(this.getClass()).info(Messages.SendLogAction_canceled,e);
		}
		
		
		
		
		
	}

	
	
	
}
