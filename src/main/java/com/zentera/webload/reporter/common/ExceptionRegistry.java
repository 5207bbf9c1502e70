package com.zentera.webload.reporter.common;

import com.zentera.webload.reporter.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * exceptions are catched (stacktraces, etc..) and registered in this registry.
 * With clear() all catched stacktraces are deleted (removed).
 * 
 * Using showErrors() you can show all catched StackTraces/Exceptions
 *  to the user.
 * 
 * hasErrors() returns true if errors occured (stacktraces got contained in registry).
 * 
 * 
 * This registry object must not be instantiated - all methods are class methods
 */
public class ExceptionRegistry {
	private static Logger log = LoggerFactory.getLogger(ExceptionRegistry.class);

	private ExceptionRegistry() {
	}

	public static boolean showErrorImmediately = false;
	private static List<IStatus> StatusList = new ArrayList<IStatus>();

	public static void showErrors(Shell shell, String title) {
		IStatus status;
		// With nothing registered no dialog opens; a single status is shown as is rather than
		// wrapped in a group.
		switch (StatusList.size()) {
		case 0:
			return;
		case 1:
			status = StatusList.get(0);
			break;
		default:
			// Create the top level status object
			status = new MultiStatus(PlatformUI.PLUGIN_ID, IStatus.OK,
					Messages.ExceptionRegistry_MultipleIssues, null);
			// Children keep registration order, so the dialog lists issues oldest first.
			for (IStatus s : StatusList) {
				((MultiStatus) status).add(s);
			}
		}

		ErrorDialog.openError(shell, title,
				Messages.ExceptionRegistry_StartupIssues, status);
	}

	public static boolean hasErrors() {
		if (StatusList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the throwable's toString() as the message; a null argument throws before anything is
	 * registered.
	 */
	public static boolean add(Throwable e) {
		return add(new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, 0,
				e.toString(), e));
	}

	public static boolean add(IStatus status) {
		// In immediate mode the status is shown at once and never stored, so hasErrors() stays
		// unaffected and false is returned.
		if (showErrorImmediately) {
			// Needs an active workbench window; this call cannot run before the workbench exists.
			ErrorDialog.openError(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell(),
					Messages.application_title,
					Messages.ExceptionRegistry_ErrorOccurred, status);
			return false;
		}
		log.debug("adding error for later use, if not showing immediately:\n{}",
				status);
		// Duplicates are kept; the list only shrinks through clear() or remove().
		return StatusList.add(status);
	}

	public static boolean add(String message, Throwable e) {
		return add(new Status(IStatus.ERROR, PlatformUI.PLUGIN_ID, 0, message,
				e));
	}

	public static void clear() {
		StatusList.clear();
	}

	public static Iterator<IStatus> iterator() {
		// Iterators read the shared list directly, so adding while iterating fails on the next
		// step.
		return StatusList.iterator();
	}

	public static ListIterator<IStatus> listIterator() {
		return StatusList.listIterator();
	}

	public static boolean remove(Object obj) {
		return StatusList.remove(obj);
	}

	public static int size() {
		return StatusList.size();
	}

	public static IStatus[] toArray() {
		return StatusList.toArray(new IStatus[StatusList.size()]);
	}

	/**
	 * The cast holds only when the given array is an IStatus array.
	 */
	public static IStatus[] toArray(Object[] array) {
		return (IStatus[]) StatusList.toArray(array);
	}
}
