/*
 * Runs the external WLImport importer as a child process for one session file and turns its exit
 * code into a result and a message. run builds the command line from the current database's
 * connection settings and starts the process with stderr merged into stdout. It then polls the
 * process, reading output whenever some is ready and otherwise checking whether the process has
 * exited or the user cancelled. The exit code is kept in result, which doImport reads after
 * running the adapter inside a progress dialog. resolveError maps negative codes to localized
 * messages for this class and for ImportMeasurementJob.
 */
package com.zentera.webload.reporter.database;

import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportAdapter implements IRunnableWithProgress {

    /**
     * log serves the instance method run, while s_log serves the static doImport.
     */
    private Logger log = LoggerFactory.getLogger(this.getClass());

	private static Logger s_log = LoggerFactory.getLogger(ImportAdapter.class);
	
    private String lsFullPath;

    /**
     * Starts at -1, the same code resolveError maps to its first error message, and is later set
     * to the process exit code, to -1 on an IOException or to -100 on cancel.
     */
    private int result = -1;

    /**
     * Optional trailing arguments, passed only when keyId is non-empty; generator and measurement
     * are then appended along with it.
     */
    private String generator, measurement, keyId;
 
    /**
     * Leaves generator, measurement and keyId null, so run passes just the executable, the file
     * and the five database settings.
     */
    public ImportAdapter(String file) {
        this.lsFullPath = file;
    }
	
    public ImportAdapter(String file, String generator, String measurement, String keyId) {
        this.lsFullPath = file;
        this.generator = generator;
        this.measurement = measurement;
        this.keyId = keyId;
    }
	
    public int getResult() {
        return result;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException,
    InterruptedException {
        Database database = ServiceLocator.getDatabaseServiceProvider().getDatabase();
        long startTimeMillis;
        try {
            List<String> args = new ArrayList<String>();
            // The importer reads its arguments by position: executable, session file, database
            // name, user, password, host, port.
            args.add(Configurator.getExecutable("WLImport.exe"));
            args.add(this.lsFullPath);
            args.add(database.getName());
            args.add(database.getUsername());
            args.add(database.getPassword());
            args.add(database.getHost());
            args.add(database.getPort());
            if (StringUtils.isNotEmpty(keyId)) {
                args.add(generator);
                args.add(measurement);
                args.add(keyId);
            }
            // the password is not written to the log
            List<String> logArgs = new ArrayList<String>(args);
            // Index 4 is the password: 0 executable, 1 file, 2 name, 3 user, 4 password.
            logArgs.set(4, "****");
            log.info("Running: " + logArgs.toString());
            // Total work is UNKNOWN because this adapter only shows the importer's text messages
            // and never counts units.
            monitor.beginTask(Messages.ImportAdapter_20, IProgressMonitor.UNKNOWN);
            ProcessBuilder pb = new ProcessBuilder(args);
            // Merging stderr into stdout lets one reader drain both, so error text arrives as
            // ordinary lines and is logged as warnings.
            pb.redirectErrorStream(true);
            startTimeMillis = System.currentTimeMillis();
            Process process = pb.start();
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            StringBuilder line = new StringBuilder();
            String progressMessage = null;
            while (true) {
                // ready() keeps read from blocking, so the loop can still check for exit and
                // cancellation while the process is silent; each pass reads one char and loops
                // back through continue.
                if(br.ready())
                {
                    int intc = br.read();
                    if (intc != -1) {
                    	String string = new String(Character.toChars(intc));
                        // Only '\n' ends a line, so a '\r' before it stays in the text. A line
                        // starting with PROGRESS: replaces any pending progress message, and every
                        // other line is logged as a warning.
                        if(string.equals("\n"))
                        {
                        	String lastLine = line.toString(); 
                        	if (lastLine.startsWith("PROGRESS:")) {
                        		progressMessage = lastLine.substring("PROGRESS:".length());
                        	}
                        	else log.warn(lastLine);
                        	line = new StringBuilder();
                        	continue;
                        }  

                        line.append(string);
                        
                        continue;
                    }
                }

                try {
                	// exitValue throws IllegalThreadStateException while the process is still
                	// running, which is how the loop tells running from finished.
                	result = process.exitValue();
                	
                	// Negative codes are failures and show resolveError's text; zero or positive
                	// counts as success.
                	if (result < 0) {
                		monitor.subTask(resolveError(result));
                	}
                	else {
                		monitor.subTask(Messages.ImportAdapter_Completed);
                        long endTimeMillis = System.currentTimeMillis();
                		log.info("Import completed. Took " +  (endTimeMillis - startTimeMillis) + " milliseconds");
                	}
                    monitor.done();
                    break;
                } catch (IllegalThreadStateException e) {
                    // On cancel the process is killed and awaited, then result is forced to -100,
                    // which resolveError maps to the cancelled message; the thrown
                    // InterruptedException is what tells the progress dialog the run was
                    // cancelled.
                    if (monitor.isCanceled()) {
                        log.info("trying to close process");
                        monitor.subTask(Messages.ImportAdapter_Cancelling);
                        process.destroy();
                        result = process.waitFor();
                        log.debug("process destroyed. Return value:" + result);
                        result = -100;
                        monitor.done();
                        throw new InterruptedException(Messages.ImportAdapter_CancelledByUser);
                    }
                    // Shows only the newest PROGRESS: line seen since the last idle poll, then
                    // clears it so it is not shown again.
                    if (progressMessage != null) {
                    	monitor.subTask(progressMessage);
                    	progressMessage = null;
                    }
                    Thread.sleep(500);
                }
            }
        } catch (IOException e) {
            log.error("Error running external importer", e);
            result = -1;
        }                
    }
    
    /**
     * Runs the import in a forked, cancellable progress dialog and returns the exit code, or -1 if
     * the path is blank, the run threw or the user cancelled. Errors are shown to the user here,
     * so callers only need the number.
     */
    public static int doImport(Shell shell, String sessionFilePath) {
    	int import_result = -1;
		ImportAdapter importAdapter = new ImportAdapter(sessionFilePath);

		if (StringUtils.isNotBlank(sessionFilePath)) {
			try {
				new ProgressMonitorDialog(shell).run(true, true, importAdapter);
			} catch (InvocationTargetException e1) {
				s_log.error("Importer error", e1);
				MessageUtils.showError(shell, Messages.ImportAdapter_29, e1);
				return -1;
			} catch (InterruptedException e1) {
				s_log.warn("Canceled", e1);
				MessageDialog.openInformation(shell, Messages.dialogs_title_canceled , e1.getMessage());
				return -1;
			}

			LoggerFactory.getLogger("Importer").debug("Import finished.");
			import_result = importAdapter.getResult();
			// A negative code from a run that ended without throwing still gets an error dialog
			// and a log entry.
			if (import_result < 0) {
				String err = resolveError(import_result);
				MessageDialog.openError(shell, Messages.dialogs_title_error, err);
				s_log.error(err);
			}
		}
		return import_result;
    }
    
    /**
     * Shows the message for whatever result holds, which is -1 if run has not been called.
     */
    public void printErorr() {
        String err = resolveError(result);
        MessageUtils.showError(err);
    }
    
	/**
	 * Maps exit codes -1 through -14 and the cancel code -100 to their messages; any other value,
	 * such as -20 or 3, falls to the generic message with the number bound into it.
	 */
	public static String resolveError(int result) {
    	String msg;
		switch (result)
		{
		case -1:
			msg = Messages.ImportAdapter_1;
		    break;
		case -2:
			msg = Messages.ImportAdapter_2;
		    break;
		case -3:
			msg = Messages.ImportAdapter_3;
		    break;
		case -4:
			msg = Messages.ImportAdapter_4;
		    break;
		case -5:
			msg = Messages.ImportAdapter_5;
		    break;
		case -6:
			msg = Messages.ImportAdapter_6;
		    break;
		case -7:
			msg = Messages.ImportAdapter_7;
		    break;
		case -8:
			msg = Messages.ImportAdapter_8;
		    break;
		case -9:
			msg = Messages.ImportAdapter_9;
		    break;
		case -10:
			msg = Messages.ImportAdapter_10;
		    break;
		case -11:
			msg = Messages.ImportAdapter_11;
		    break;
		case -12:
			msg = Messages.ImportAdapter_12;
		    break;
		case -13:
			msg = Messages.ImportAdapter_13;
		    break;
		case -14:
			msg = Messages.ImportAdapter_14;
		    break;
		case -100:
			msg = Messages.ImportAdapter_CancelledByUser;
			break;
		default:
			msg = NLS.bind(Messages.ImportAdapter_30, result);
			break;
		}
		return msg;
    }
}
