package com.zentera.webload.reporter.ui.actions.help;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.actions.ActionDelegate;
import org.slf4j.LoggerFactory;

/**
 * Collects product logs, the Eclipse log, JVM crash logs and the gallery file into one zip, run
 * either as a menu action or programmatically.
 */
public class CreateZippedLogsAction extends ActionDelegate implements IWorkbenchWindowActionDelegate, IRunnableWithProgress {

	private Shell mShell;
	private String outFilename;
	private boolean showInfo = true;

	public CreateZippedLogsAction() {
	}

	/**
	 * Create a zipped log file without showing a confirmation message
	 * 
	 * @param shell
	 *            - A parent shell to show message if not OK
	 * @param outFilename
	 *            - The path of the zip file to create
	 */
	public CreateZippedLogsAction(Shell shell, String outFilename) {
		mShell = shell;
		this.outFilename = outFilename;
		// Callers using this constructor get no success dialog; errors still surface through the
		// thrown exception.
		showInfo = false;
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

	@Override
	public void run(IAction action) {
		try {
			// The work runs synchronously on the calling thread with no progress reporting.
			run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			LoggerFactory.getLogger(getClass()).error("Could not create zip file", e);
			// Cancellation is ignored silently; only I/O failures wrapped as
			// InvocationTargetException reach the user.
			MessageDialog.openError(mShell, Messages.dialogs_title_error, Messages.CreateZippedLogsAction_error);
		} catch (InterruptedException e) {
		}

	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		LoggerFactory.getLogger(getClass()).debug("Start Create Zipped Logs Action");
		
		// With no shell supplied, the zip name is built here; a caller-supplied shell means
		// outFilename must already be set.
		if (mShell == null) {
			mShell = new Shell(Display.getCurrent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			
			Date date = new Date();

			// Hyphens replace colons so the timestamp is valid in file names, e.g.
			// analytics_logs-2020-01-31 14-05-09.zip.
			Format formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
			String currentDate = formatter.format(date);

			String outputPath = Activator.getDefault().getPreferenceStore().getString("ZIPPED_LOGS_LOCATION_PATH");
			outFilename = outputPath + File.separator + "analytics_logs" + "-" + currentDate	+ ".zip";
		}
		
		
		List<String> filenames = new ArrayList<String>();
		File logDir = new File(ServiceLocator.getLogLocation());
		if (logDir.exists() && logDir.isDirectory()) {
			
			File[] logFiles=logDir.listFiles(new FileFilter(){
				/**
				 * @see java.io.FileFilter#accept(java.io.File)
				 */
				public boolean accept(File f) {
					// The whole name must match in any case, so "analytics.log" and
					// "Analytics-1.log" qualify but "Analytics.log.1" does not.
					if(f.isFile() && f.getName().matches("(?i)Analytics.*log")){  //$NON-NLS-1$
						return true;
					}
					return false;
				}});
			
			for(File logFile: logFiles){
				filenames.add(logFile.getAbsolutePath());	
			}
		} else {
			// A missing log directory only warns; the zip is still built from the remaining
			// sources.
			MessageUtils.showWarning("Could not find log directory at the specified location:\n"
					+ logDir);
		}
		// Adding Eclipse Log
		String logPath = Platform.getLogFileLocation().toOSString();
		if (new File(logPath).isFile()) {
			filenames.add(logPath);
			LoggerFactory.getLogger(getClass()).debug("Adding eclipse log" +logPath);
		} else {
			LoggerFactory.getLogger(getClass()).debug("NOT Adding eclipse log" +logPath);
		}

		File installDirectory = new File(Platform.getInstallLocation().getURL().getFile());
		// listFiles returns null if the install location is not a readable directory, which would
		// fail in the loop below.
		File[] logFiles=installDirectory.listFiles(new FileFilter(){
			/**
			 * @see java.io.FileFilter#accept(java.io.File)
			 */
			public boolean accept(File f) {
				// Crash logs with a numeric pid of any length match, e.g.
				// hs_err_pid1234.log.
				if(f.isFile() && f.getName().matches("hs_err_pid\\d+\\.log")){ //$NON-NLS-1$
					return true;
				}
				return false;
			}});
		
		for(File logFile: logFiles){
			filenames.add(logFile.getAbsolutePath());	
		}

		String galleryPath = Activator.getDefault().getPreferenceStore().getString("GALLERY_PATH");
		File galleryVersionFile = new File(galleryPath, "Gallery.xml"); //$NON-NLS-1$
		// Added only when the gallery file exists, so a missing file does not abort the zip.
		if (galleryVersionFile.isFile()) {
			filenames.add(galleryVersionFile.getAbsolutePath());
		}

	

		// Create a buffer for reading the files
		byte[] buf = new byte[1024];
		LoggerFactory.getLogger(getClass()).debug("zip filename:" + outFilename);
		try {
			// Create the ZIP file
			FileOutputStream outputStream = new FileOutputStream(outFilename);
			ZipOutputStream out = new ZipOutputStream(outputStream);

			// Compress the files
			for (String filePath : filenames) {
				LoggerFactory.getLogger(getClass()).debug("Adding " +filePath);
				FileInputStream in = new FileInputStream(filePath);

				// Add ZIP entry to output stream.
				out.putNextEntry(new ZipEntry(filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1)));

				// Transfer bytes from the file to the ZIP file
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				// Close the input file
				in.close();
			}
			// Complete the ZIP file
			out.close();
		} catch (IOException e) {
			// Streams are not closed on failure, so a partial zip may be left open until
			// collection.
			throw new InvocationTargetException(e);
		}

		if (showInfo) {
			MessageDialog.openInformation(mShell, Messages.dialogs_title_log_files_ok, Messages.CreateZippedLogsAction_ok+outFilename);
		}

	}

}
