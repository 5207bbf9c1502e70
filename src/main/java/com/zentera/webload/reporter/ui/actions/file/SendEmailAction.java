package com.zentera.webload.reporter.ui.actions.file;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.LoggerFactory;

/**
 * Hands a message with one attachment to the desktop's mail client (xdg-email opens a new
 * message in the user's mail program); the user sends it from there.
 */
public class SendEmailAction implements IRunnableWithProgress {

	private static final String MAIL_COMMAND = "xdg-email"; //$NON-NLS-1$

	private final String to;
	private final String subject;
	private final String body;
	private final String attachmentPath;

	/**
	 * @param shell parent shell of the caller (the mail client opens its own window)
	 * @param attachmentPath file to attach, or null for none
	 */
	public SendEmailAction(Shell shell, String to, String subject, String body, String attachmentPath) {
		this.to = to;
		this.subject = subject;
		this.body = body;
		this.attachmentPath = attachmentPath;
	}

	/**
	 * Fails with the command's exit code when the mail client cannot be started.
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Each argument is its own list entry and no shell is used, so a subject, body or path
		// with spaces or quotes reaches the command unsplit.
		List<String> command = new ArrayList<String>();
		command.add(MAIL_COMMAND);
		command.add("--utf8"); //$NON-NLS-1$
		// A null subject, body or attachment leaves its option out entirely.
		if (subject != null) {
			command.add("--subject"); //$NON-NLS-1$
			command.add(subject);
		}
		if (body != null) {
			command.add("--body"); //$NON-NLS-1$
			command.add(body);
		}
		if (attachmentPath != null) {
			command.add("--attach"); //$NON-NLS-1$
			command.add(attachmentPath);
		}
		// The recipient goes last, after all options.
		command.add(to);
		if (monitor != null) {
			monitor.beginTask(subject, IProgressMonitor.UNKNOWN);
		}
		try {
			LoggerFactory.getLogger(getClass()).info("Opening mail to {} with {}", to, attachmentPath); //$NON-NLS-1$
			// The mail command gets no console input: a text mail client would wait on it.
			Process process = new ProcessBuilder(command).inheritIO()
					.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start(); //$NON-NLS-1$
			// Blocks the calling thread until the command exits; an interrupt propagates as
			// InterruptedException.
			int rc = process.waitFor();
			if (rc != 0) {
				throw new InvocationTargetException(new IOException(MAIL_COMMAND + " exited with code " + rc), //$NON-NLS-1$
						MAIL_COMMAND + " exited with code " + rc); //$NON-NLS-1$
			}
		} catch (IOException e) {
			throw new InvocationTargetException(e, e.getMessage());
		} finally {
			// done() runs on every exit path, failure included, so the progress display always
			// ends.
			if (monitor != null) {
				monitor.done();
			}
		}
	}
}
