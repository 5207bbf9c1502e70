/*
 * Routes error, warning and info messages to the log and, depending on a static mode, to the user.
 * Every public show method builds an IStatus through generateStatus and hands it to showMessage.
 * showMessage logs the status and then either stops (COMMAND_LINE), buffers it (SILENT) or opens a
 * dialog (UI). setMessagingStatus changes the mode and, on leaving SILENT, reports the buffered
 * statuses together. The mode and buffer are static and shared by all callers.
 */
package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.ui.dialogs.AnalyticsErrorDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message Box Utilities
 */
public class MessageUtils {

	public enum MessagingMode {
		COMMAND_LINE,
		SILENT,
		UI
	}

	/**
	 * Holds WARNING and ERROR statuses raised in SILENT mode until setMessagingStatus switches to
	 * another mode.
	 */
	private static List<IStatus> statusList = new ArrayList<IStatus>();
	public static Logger log = LoggerFactory.getLogger(MessageUtils.class);
	/**
	 * UI is the starting mode, so messages open dialogs until a caller switches.
	 */
	private static MessagingMode mode = MessagingMode.UI;

	private MessageUtils() {
		// empty
	}

	/**
	 * Shows an error dialog
	 * 
	 * 
	 * 
	 * @param shell
	 * @param additional_message
	 * @param t
	 */
	public static void showError(Shell shell, String additional_message,
			Throwable t) {
		showMessage(shell, Messages.application_title, additional_message,
				generateStatus(IStatus.ERROR, additional_message, t));
	}

	/**
	 * @param shell
	 * @param throwable
	 */
	public static void showError(Shell shell, Throwable throwable) {
		// The throwable's message serves as both the message and the status text, so showMessage
		// finds them equal.
		showMessage(shell, Messages.application_title, throwable.getLocalizedMessage(),
				generateStatus(IStatus.ERROR, throwable.getLocalizedMessage(), throwable));
	}

	/**
	 * @param additional_message
	 * @param status
	 */
	public static void showError(String additional_message,
			IStatus status) {
		showMessage(null, Messages.application_title, additional_message,
				status);
	}

	/**
	 * @param additional_message
	 * @param t
	 */
	public static void showError(String additional_message, Throwable t) {
		showError(null, additional_message, t);
	}

	/**
	 * @param additional_message
	 */
	public static void showError(String additional_message) {
		// Without a throwable, generateStatus yields a single Status whose message equals the
		// text, so the text is shown once.
		showError(null, additional_message, null);
	}

	/**
	 * @param shell
	 * @param additional_message
	 */
	public static void showError(Shell shell, String additional_message) {
		showError(shell, additional_message, null);
	}

	/**
	 * @param shell
	 * @param additional_message
	 * @param t
	 */
	public static void showWarning(Shell shell, String additional_message,
			Throwable t) {
		showMessage(shell, Messages.application_title, additional_message,
				generateStatus(IStatus.WARNING, additional_message, t));
	}

	/**
	 * @param additional_message
	 * @param t
	 */
	public static void showWarning(String additional_message, Throwable t) {
		showWarning(null, additional_message, t);
	}

	/**
	 * @param additional_message
	 */
	public static void showWarning(String additional_message) {
		showWarning(null, additional_message, null);
	}

	/**
	 * @param shell
	 * @param additional_message
	 */
	public static void showWarning(Shell shell, String additional_message) {
		showWarning(shell, additional_message, null);
	}

	/**
	 * @param shell
	 * @param additional_message
	 */
	public static void showInfo(Shell shell, String additional_message) {
		showInfo(shell, Messages.application_title,  additional_message);
	}

	/**
	 * @param shell
	 * @param title
	 * @param additional_message
	 */
	public static void showInfo(Shell shell, String title, String additional_message) {
		showMessage(shell, title, additional_message,
				generateStatus(IStatus.INFO, additional_message, null));
	}
	

	/**
	 * @param additional_message
	 */
	public static void showInfo(String additional_message) {
		showInfo(null, additional_message);
	}

	/**
	 * @param mode
	 * @param shell
	 */
	public static void setMessagingStatus(MessagingMode mode, Shell shell) {
		setMessagingStatus(mode, shell, null);
	}

	/**
	 * @param mode
	 * @param shell
	 * @param msg
	 */
	public static void setMessagingStatus(MessagingMode mode, Shell shell, String msg) {

		// Repeating the current mode leaves the buffer untouched.
		if (MessageUtils.mode.equals(mode)) {
			log.warn("Already in mode {}", mode);
			return;
		}

		MessageUtils.mode = mode;
		log.debug("Messaging mode changed to {}", mode);

		// Entering SILENT never shows the buffer; it only starts collecting.
		if (mode.equals(MessagingMode.SILENT))
			// nothing to do for silent mode
			return;
		
		log.debug("Moving out of startup mode, showing buffered messages");

		// show stored messages
		if (statusList.size() > 0) {
			IStatus status;
			// Several statuses are wrapped in one MultiStatus, whose add raises the parent
			// severity to the highest child, so one ERROR among warnings selects the error
			// message.
			if (statusList.size() != 1) {
				MultiStatus ms = new MultiStatus("org.eclipse.ui",
						IStatus.OK, Messages.ExceptionRegistry_MultipleIssues, null);
				for (IStatus s : statusList) {
					ms.add(s);
				}
				status = ms;
			} else {
				status = statusList.get(0);
			}
			String message;
			if (status.matches(IStatus.ERROR)) {
				message = Messages.MessageUtils_3;
			} else {
				message = Messages.MessageUtils_4;
			}

		
			// A null title becomes the application title in showMessage; msg, when given, is put
			// on its own line above the summary.
			showMessage(shell, null, (msg != null ? msg + "\n" : "") + message, status);
			// In COMMAND_LINE mode the buffered statuses are only logged before being dropped.
			statusList.clear();
		}
	}

	/**
	 * @param shell
	 * @param title
	 * @param additional_message
	 * @param istatus
	 */
	private static void showMessage(Shell shell, String title, String additional_message,
			IStatus istatus) {
		Throwable exception = istatus.getException();
        
		// Example: showError("Disk full") makes a Status with message "Disk full" and no
		// exception, so the additional message is cleared and the dialog shows "Disk full" only
		// once.
		if (istatus.getMessage().equals(additional_message)) {
			// the status message is the same as the additional message
			if (exception != null &&
					exception.getLocalizedMessage() != null &&
					!(istatus instanceof MultiStatus)) {
				// but we have an exception to override additional message,
				// so we'll generate a new status, with that exception details
				istatus = generateStatus(istatus.getSeverity(), exception.getLocalizedMessage(),  exception);
			} else {
				// nothing to do, message is just as good as can be
				additional_message = null;
			}
		}
		
		String msg;
		// The log line is "additional:status message", or the status message alone, logged at the
		// level matching the severity.
		if (additional_message == null) 
			msg = istatus.getMessage();
		else 
			msg = additional_message + ":" + istatus.getMessage();
		if (istatus.matches(IStatus.ERROR)) {
			log.error(msg, exception);
		} else if (istatus.matches(IStatus.WARNING)) {
			log.warn(msg, exception);
		} else {
			log.info(msg, exception);
		}

		switch (mode) {
			case COMMAND_LINE:
				break;
			case SILENT:
				// INFO statuses are logged but not buffered, since severities rise from INFO to
				// WARNING to ERROR.
				if (istatus.getSeverity() > IStatus.INFO)
					statusList.add(istatus);
				break;
			default:
				log.warn("Unexpected messaging mode {}, treating as UI", mode.name());
				// we'll continue to show the message (as dialog in UI)
				// since A. we need to show the message and B. UI is the default
			case UI:
				boolean shellWasCreated = false;
				boolean displayWasCreated = false;
				Display display = null;
				// With no shell given, the current thread's display and active shell are used. A
				// thread without a display gets a new one, and a missing shell is created; both
				// are disposed at the end.
				if (shell == null) {
					display = Display.getCurrent();
					if (display != null) {
						shell = display.getActiveShell();
					} else {
						displayWasCreated = true;
						display = new Display();
						shell = display.getActiveShell();
					}
					if (shell == null) {
						shellWasCreated = true;
						shell = new Shell(display);
					}
				} else {
					display = shell.getDisplay();
				}
				final Shell fShell = shell;
				final String fTitle = (title != null) ? title : Messages.application_title;
				final String fAdditional_message = additional_message;
				final IStatus fIstatus = istatus;
				try {
					// Errors use AnalyticsErrorDialog; warnings and info use JFace's ErrorDialog.
					if (fIstatus.getSeverity() == IStatus.ERROR) {
						AnalyticsErrorDialog dialog = new AnalyticsErrorDialog(fShell, fTitle,
								fAdditional_message, fIstatus);
						
						AnalyticsErrorDialog.setDefaultImage(Activator.getDefault().getImage("WEBLOAD_3226_ICON"));
						dialog.open();
					} else {
						ErrorDialog.setDefaultImage(Activator.getDefault().getImage("WEBLOAD_3226_ICON"));
						ErrorDialog.openError(fShell, fTitle,
								fAdditional_message, fIstatus);
					}
				} catch (SWTException swte) {
					/*
					 * happens sometimes:
					 * SWTException - when used from a thread - then generated "invalid thread access"
					 * Solution - only use shells generated in the thread...
					 */
					log.error("SWT Exception while showing message, probably 'invalid thread access' caused by sending a Shell from another thread. just don't send the shell", swte);
					// The retry runs on the display's own thread with no parent shell and appends
					// MessageUtils_8 to the message.
					display.syncExec(new Runnable() {

						@Override
						public void run() {
							ErrorDialog.openError(null, fTitle,
									fAdditional_message + Messages.MessageUtils_8, fIstatus);							
						}
					});
				}
				// Only the shell and display created here are disposed; a caller's shell stays
				// open.
				if (shellWasCreated)
					shell.dispose();
				if (displayWasCreated)
					display.dispose();
				break;
		}
	}

	/**
	 * With no throwable, or one without a cause, a single Status is returned. Otherwise a
	 * MultiStatus carries msg and the throwable, plus one child per cause named by its simple
	 * class name. For example, RuntimeException("rethrow") wrapping a NumberFormatException gives
	 * one child, "NumberFormatException".
	 */
	private static IStatus generateStatus(int severity, String msg, Throwable throwable) {
		if (throwable == null)
			return new Status(severity, "org.eclipse.ui", msg, throwable);

		Throwable cause = throwable.getCause();
		if (cause == null)
			return new Status(severity, "org.eclipse.ui", msg, throwable);
		else {
			// The parent starts at OK, and each add lifts it to the child's severity.
			MultiStatus status = new MultiStatus("org.eclipse.ui", IStatus.OK, msg, throwable);
			while (cause != null) {
				status.add(new Status(severity, "org.eclipse.ui", 0, cause.getClass().getSimpleName(), cause));
				cause = cause.getCause();
			}
			return status;
		}
	}

	/**
	 * A manual check that opens a window and exercises direct errors, buffering in SILENT mode, a
	 * combined report of two errors, and calls from another thread, from asyncExec and from
	 * syncExec.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Hello, world!");
		shell.open();

		Throwable t = null;
		Throwable tt = null;
		try {
			Integer.parseInt("not a number");
		} catch (NumberFormatException e) {
			t = e;
			try {
				throw new RuntimeException("rethrow", e);
			} catch (Exception e1) {
				tt = e1;
			}
		}

		showError(shell,
				"simple error, no exception", null);
		showError(shell,
				"main message - should be shown, reason should be the exception message (For input string: not a number) ", t);
		showError(shell,
				"main message - should be sown, reason should be rethrow, with detailed trace", tt);
		
		setMessagingStatus(MessagingMode.SILENT, shell);
		showError(shell,
				"main message to be shown, details should show rethrow + trace", tt);

		setMessagingStatus(MessagingMode.UI, shell);
		
		
		setMessagingStatus(MessagingMode.SILENT, shell);
		showError(shell,
				"main message to be shown");
		setMessagingStatus(MessagingMode.UI, shell);

		
		setMessagingStatus(MessagingMode.SILENT, shell);
		showError(shell,
				"Error 1", tt);
		showError(shell,
				"Error 2", tt);
		setMessagingStatus(MessagingMode.UI, shell);
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// This call passes no shell, so this thread, which has no display, gets a new
				// Display in showMessage.
				showError("from thread");
				showError(shell, "from thread");
			}
		};
		thread.start();
		
		display.asyncExec(new Runnable() {
			
			@Override
			public void run() {
				showError("asyncExec");	
			}
		});
		
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				showError("syncExec");	
			}
		});
		
		// With a null additional message, the status text alone is logged and shown.
		showMessage(shell, null, null, generateStatus(IStatus.WARNING, "simple", null));

		display.dispose();
		// we're done!
	}
}
