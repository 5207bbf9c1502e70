/*
 * Stand-in for the export action base of the JasperAssistant report viewer (served by no
 * registry): asks for a file in a save dialog, runs exportWithProgress in a progress dialog and,
 * when the external-viewer flag is set, fires property "exportFile" with the written path.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractExportAction extends AbstractReportViewerAction {

	private static String filterPath;
	private static boolean openExternalViewer;
	private String[] fileExtensions;
	private String[] filterNames;
	private String defaultFileExtension;

	public AbstractExportAction(IReportViewer viewer) {
		super(viewer);
	}

	/** Writes the viewer's document to the file, reporting each page to the monitor. */
	protected abstract void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException;

	public void run() {
		Display display = Display.getCurrent();
		Shell shell = display.getActiveShell();
		if (shell == null && display.getShells().length > 0) {
			shell = display.getShells()[0];
		}
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFilterExtensions(fileExtensions);
		dialog.setFilterNames(filterNames);
		dialog.setFilterPath(filterPath);
		dialog.setOverwrite(true);
		String base = getReportViewer().hasDocument() ? getReportViewer().getDocument().getName() : "report";
		dialog.setFileName(defaultFileExtension == null ? base : base + "." + defaultFileExtension);
		String path = dialog.open();
		if (path == null) {
			return;
		}
		if (defaultFileExtension != null && new File(path).getName().indexOf('.') < 0) {
			path += "." + defaultFileExtension;
		}
		final File file = new File(path);
		try {
			new ProgressMonitorDialog(shell).run(true, false, monitor -> {
				monitor.beginTask(getText() == null ? "" : getText(), getReportViewer().getPageCount());
				try {
					exportWithProgress(file, () -> monitor.worked(1));
				} catch (JRException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			MessageDialog.openError(shell, "Export", "Export to " + path + " failed: " + cause.getMessage());
			return;
		} catch (InterruptedException e) {
			return;
		}
		if (openExternalViewer) {
			firePropertyChange("exportFile", null, file.getAbsolutePath());
		}
	}

	public void setFileExtensions(String[] fileExtensions) {
		this.fileExtensions = fileExtensions;
	}

	public void setFilterNames(String[] filterNames) {
		this.filterNames = filterNames;
	}

	public void setDefaultFileExtension(String defaultFileExtension) {
		this.defaultFileExtension = defaultFileExtension;
	}

	/** Directory the save dialog starts in. */
	public static void setFilterPath(String path) {
		filterPath = path;
	}

	/** Whether an export fires "exportFile" so the file is opened outside. */
	public static void setOpenExternalViewer(boolean open) {
		openExternalViewer = open;
	}
}
