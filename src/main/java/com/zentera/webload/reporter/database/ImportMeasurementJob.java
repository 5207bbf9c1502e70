/*
 * Runs one WLImport process for a batch of measurements that share a session file, and turns its
 * output into progress for both this job and a shared reporting job. run first joins the
 * measurement ids into one comma-separated argument, then starts the importer and polls it,
 * matching each output line against three progress patterns. Count lines set how much work each
 * measurement is worth, point lines advance within the current measurement and send an overall
 * percentage to the reporting job, and other progress lines set the subtask. The exit code becomes
 * the job's status, and on success each measurement is marked with an id of 1.
 */
package com.zentera.webload.reporter.database;

import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Job for importing measurements to the database by running the external importer.
 */
public class ImportMeasurementJob extends Job  
{

  private Logger log = LoggerFactory.getLogger(this.getClass());
  
	/**
	 * Shared by all import jobs of one runner start call; this job registers with it on
	 * construction and sends it percentages.
	 */
	private final ImportMeasurementListRunner.ProgressReportingJob reportingJob;
	private List<MeasurementElement> subListToImport;

	/**
	 * The sub-list must not be empty, since element 0 decides the name.
	 * ImportMeasurementListRunner constructs every job before scheduling the reporting job, so
	 * each registration counts toward that job's total work.
	 */
	public ImportMeasurementJob(int jobNum, ImportMeasurementListRunner.ProgressReportingJob reportingJob, List<MeasurementElement> subListToImport) {
		super("Import no. " + jobNum);
		this.reportingJob = reportingJob;
		this.subListToImport = subListToImport;
		reportingJob.addJob(this);
		// Dat-file batches get a fixed name; the runner always gives such an element a batch of
		// its own.
		if ("import_dat_file".equals(subListToImport.get(0).getAgendaName())) {
			setName("Import log files");
		}
	}

	protected IStatus run(IProgressMonitor monitor)
	{
		String errorMsg;
		
		Integer result = -1;
		
		final StringBuilder idsBuilder = new StringBuilder();

		String sessionPath = null;
		String logSev = null;
		
	    int subListSize = subListToImport.size();
	    for(int i = 0; i < subListSize; i++)
	    {
	        MeasurementElement measurementElement = subListToImport.get(i);
	        // Elements without a measurement are reported and left out of the ids, but they still
	        // count in subListSize for the progress arithmetic.
	        if (measurementElement.getMeasurement() == null)
			{
			    MessageUtils.showError("Unexpected error: Trying to import mesurementElement with null measurement " + measurementElement);
	            continue;
			}
	        // Session path and dat-file name come from element 0 only, because the runner groups a
	        // batch by one session path. A comma goes before every id after index 0, so ids 7, 9
	        // and 12 give "7,9,12".
	        if (i == 0) {
	        	sessionPath = measurementElement.getSessionPath();
	        	if ("import_dat_file".equals(measurementElement.getAgendaName())) {
				    logSev = measurementElement.getMeasurementName();
				} 
	        }
            else idsBuilder.append(',');
			log.debug("Adding measurement {} to import, id  - {}", measurementElement.getMeasurement(), measurementElement.getId());
			idsBuilder.append(measurementElement.getId());
	    }
	    Database database = ServiceLocator.getDatabaseServiceProvider().getDatabase();
        // Starts at 100 units; the first count line replaces this through setWorkRemaining.
        SubMonitor progress = SubMonitor.convert(monitor, getName(), 100);
	    long startTimeMillis;
        try {
            progress.subTask("Waiting to run");
            progress.subTask("calling import");
            List<String> args = new ArrayList<String>();
            args.add(Configurator.getExecutable("WLImport.exe"));
            args.add(sessionPath);
            args.add(database.getName());
            args.add(database.getUsername());
            args.add(database.getPassword());
            args.add(database.getHost());
            args.add(database.getPort());
            // For a dat-file batch the measurement name goes before the id list, so the id list is
            // always the last argument.
            if (logSev != null) {
            	args.add(logSev);
            }
            args.add(idsBuilder.toString());
            // the password is not written to the log
            List<String> logArgs = new ArrayList<String>(args);
            // Index 4 is the password here as well, after the executable, session path, name and
            // user.
            logArgs.set(4, "****");
	        log.info("Running: {} - {}" , logArgs, getName());
	        ProcessBuilder pb = new ProcessBuilder(args);
	        pb.redirectErrorStream(true);
	        
	        startTimeMillis = System.currentTimeMillis();
	        
	        Process process = pb.start();
	        InputStream is = process.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        BufferedReader br = new BufferedReader(isr);
	        StringBuilder line = new StringBuilder();
	 
	        int reportedPoints = 0;
	        int measIndex = 0;
	        // Both hold Integer.MAX_VALUE until the first count line sets them.
	        int count = Integer.MAX_VALUE;
	        int totalCount = Integer.MAX_VALUE;
	        boolean first = true;
	        while (true) {
	        	reportedPoints = 0;
                // Drains whatever output is ready one char at a time, then falls through to the
                // exit check. '\r' and '\n' both end a line, and the empty line left between a
                // \r\n pair is skipped by the trim check.
                while (br.ready()) {
                    int intc = br.read();
                    if (intc == -1) {
                        break;
                    }
                	String string = new String(Character.toChars(intc));
                    if(!(string.equals("\r") || string.equals("\n"))) {  
                    	line.append(string);
                    	continue;
                    }
                    
                    String lastLine = line.toString(); 
                    if (lastLine.trim().length() != 0) {                    
	                    Matcher matcher;
	                    // The first count line fixes totalCount as count times the batch size, as
	                    // if every measurement had the same count. Each count line moves to the
	                    // next measurement and sets remaining work to count times the measurements
	                    // not yet finished. With count 50 and 4 measurements, totalCount is 200,
	                    // the first count line leaves 200 units remaining and measIndex becomes 1.
	                    if ((matcher = Constants.PROGRESS_COUNT.matcher(lastLine)).matches()) {
	                    	String countStr = matcher.group(1);
	                    	try {
	                        	count = Integer.parseInt(countStr);
	                        	if (first) {
	                        		first = false;
	                        		totalCount = count * subListSize;
	                        	}
	                        	if (measIndex < subListSize) progress.subTask("Importing " + subListToImport.get(measIndex).toShortString());
	                        	// measIndex is read before the increment, so the first count line
	                        	// uses the full batch size.
	                        	int workRemain = count * (subListSize - measIndex++);
								progress.setWorkRemaining(workRemain);
	                        	reportedPoints = 0;
	    	                } catch (NumberFormatException e) {
	    	               		log.warn("Unexpected count value '{}'", lastLine);
	    	                }
	                    }
	                    else if ((matcher = Constants.PROGRESS_POINT.matcher(lastLine)).matches()) {
	                    	String pointStr = matcher.group(1);
	                    	try {
	                        	int points = Integer.parseInt(pointStr);
	                        	int worked = points - reportedPoints;
								progress.worked(worked);
								
								// With count 50, measIndex at 2 after the second count line and 30
								// points, totalWorked is 50*1+30 = 80 and the percentage is
								// 100*80/200 = 40. The totalCount check avoids dividing by zero
								// when the count was 0.
								int totalWorked = count * (measIndex - 1) + points;
								if (totalCount != 0) {
									int workePercent = (100 * totalWorked) / totalCount;
								
									reportingJob.reportProgress(this, workePercent);
								}
								reportedPoints = points;
	    	                } catch (NumberFormatException e) {
	    	               		log.warn("Unexpected progress value '{}'", lastLine);
	    	                }
	                    }
	                    else if ((matcher = Constants.PROGRESS.matcher(lastLine)).matches()) {
	                    	// Free-form progress text becomes the subtask and advances the monitor
	                    	// by one unit.
	                    	String progressStr = matcher.group(1);
	                    	progress.subTask(progressStr);
	                    	progress.worked(1);
	                    }
	                    else {
	                    	log.warn(lastLine);
	                    }
                    }
                    line = new StringBuilder();
                    
	            }
	            try {
	            	// exitValue throws IllegalThreadStateException while the importer is still
	            	// running, which sends control to the cancel check and a half-second sleep.
	            	result = process.exitValue();
	            	long endTimeMillis = System.currentTimeMillis();
                    log.info("Import completed. Took " +  (endTimeMillis - startTimeMillis) + " milliseconds");
                    if (result < 0) {
                    	errorMsg = ImportAdapter.resolveError(result);
                    	log.error("Error importing " + getName() +":" + errorMsg);
                		progress.subTask("Import error. " + errorMsg);
                    	// Code -3 yields a WARNING rather than an ERROR, with the session path
                    	// appended to the message.
                    	if (result == -3) {
                    		errorMsg = errorMsg + sessionPath;
                    		return new Status(IStatus.WARNING, getName(), errorMsg, null);
                    	}
                    	else {
                    		return new Status(IStatus.ERROR, getName(), errorMsg, null );
                    	}
                    }
                    else {
			            // On success each measurement's id is set to 1, and the exit code becomes
			            // the OK status message.
			            for (MeasurementElement measurementElement : subListToImport) {
			            	measurementElement.getMeasurement().setMeasurementid(1);
			            }
                		progress.subTask(Messages.ImportAdapter_Completed);
                		return new Status(IStatus.OK, getName(), result.toString(), null);
                    }
	            } catch (IllegalThreadStateException e) {
	                // Cancellation kills and awaits the importer and returns CANCEL_STATUS, which
	                // the runner's listener adds to the overall result.
	                if (monitor.isCanceled()) {
	                    log.info("trying to close process");
                		progress.subTask(Messages.ImportAdapter_Cancelling);
	                    process.destroy();
	                    result = process.waitFor();
	                    log.debug("process destroyed. Return value:" + result);
	                    result = -100;
	                    return Status.CANCEL_STATUS;
	                }
	            	
	            	try {
						// An interrupted sleep is ignored, and polling simply continues.
						Thread.sleep(500);
					} catch (InterruptedException e1) {
					}
	            }
	        }
	    } catch (Exception e) {
	    	// Any exception, such as a failed process start, becomes an ERROR status that carries
	    	// the exception.
	    	errorMsg = "Error in import";
	        log.error(errorMsg, e);
	        return new Status(IStatus.ERROR, getName(), errorMsg, e);
	    }                
	}

	/** The imports are one family (command mode waits for it to end before publishing). */
	@Override
	public boolean belongsTo(Object family) {
	    return family == ImportMeasurementJob.class;
	}

	public String toString() {
	    return ImportMeasurementJob.this.getClass().getName() + " " + getName();
	}
}
