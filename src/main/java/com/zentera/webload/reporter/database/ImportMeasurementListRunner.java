/*
 * Splits a list of measurements into batches, runs one ImportMeasurementJob per batch, and tracks
 * them all with a ProgressReportingJob. Each import job's listener adds its status to one
 * MultiStatus and counts down remainingJobs. The last job to finish tells the reporting job to
 * stop and hands the combined status to the observers.
 */
package com.zentera.webload.reporter.database;

import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Import missing measurement statistics into the database (via WLImport).
 * 
 * It creates a reporting job and child import jobs that import the missing measurements to the database.
 * Only {@link Database#getMaxConnections()} import jobs may run at the same time. Child jobs report their
 * progress to the reporting job, which updates its progress monitor, and when all jobs are done the
 * overall status is reported to the observers of this instance. 
 */
public class ImportMeasurementListRunner extends Observable
{

	private Logger log = LoggerFactory.getLogger(this.getClass());

	/**
	 * Counts import jobs that are not done yet; each listener decrements it, and the one that
	 * reaches zero finishes the run.
	 */
	private AtomicInteger remainingJobs;

	/**
	 * Result of the whole importing operation 
	 */
	private MultiStatus result;

	/**
	 * Limit on the number of measurements passed to a single importer process. 
	 */
	private static final int MAX_MEASUREMENTS_PER_PROCESS = 200;
	
	/**
	 * starts the job(s) of importing log data into the database
	 */
	public synchronized void start(List<MeasurementElement> measurementsToImport, String reportName, boolean isProgressUI)
	{
		final ProgressReportingJob reportingJob = new ProgressReportingJob("Importing missing statistics for " + reportName);
		// Created fresh for every start call, so statuses from an earlier call are not carried
		// over.
		result = new MultiStatus(PlatformUI.PLUGIN_ID, 0, "", null); //$NON-NLS-1$
		// An empty list notifies OK at once and schedules nothing.
		if (measurementsToImport.isEmpty()) {
			setChanged();
			notifyObservers(Status.OK_STATUS);
			return;
		}
		// Only the first element's session file is checked; if that file is missing, observers get
		// a WARNING and no jobs are started.
		if (!new File(measurementsToImport.get(0).getSessionPath()).exists()) {
			String msg = NLS.bind("ls file not exist in {0}.", measurementsToImport.get(0).getSessionPath());
			setChanged();
			notifyObservers(new Status(IStatus.WARNING, PlatformUI.PLUGIN_ID, msg, null));
			return;
		}
		int jobNum = 1;
		remainingJobs = new AtomicInteger();
		List<Job> jobList = new ArrayList<Job>();
		
		// We divide the required measurements for import to as many parallel import processes as possible 
		int measurementsPerJob = 0;
		int fromSubList = 0;
		int size = measurementsToImport.size();
		// connectionsNum is how many batches the remaining measurements are still to be spread
		// over, and each pass takes ceil(size / connectionsNum) of them. With 10 measurements and
		// 4 connections the batches hold 3, 3, 2 and 2.
		int connectionsNum = Math.min(measurementsToImport.size(), ServiceLocator.getDatabaseServiceProvider().getDatabase().getMaxConnections());
		while (size > 0) {
			measurementsPerJob = (int) Math.ceil((double)size / connectionsNum);
			connectionsNum--;
			int toSubList = fromSubList + measurementsPerJob;
			
			String sessionPath = measurementsToImport.get(fromSubList).getSessionPath();
			// A batch is cut short before the first element that is a dat-file import, has a
			// different session path, or lies more than MAX_MEASUREMENTS_PER_PROCESS past the
			// start. It is also cut right after its first element when that element is a dat-file
			// import. connectionsNum is then restored, so the rest are still spread over the same
			// count.
			for (int i = fromSubList + 1; i < toSubList; i++) {
				if ("import_dat_file".equals(measurementsToImport.get(fromSubList).getAgendaName()) //$NON-NLS-1$
					|| "import_dat_file".equals(measurementsToImport.get(i).getAgendaName()) //$NON-NLS-1$
					|| !sessionPath.equals(measurementsToImport.get(i).getSessionPath()) || i - fromSubList > MAX_MEASUREMENTS_PER_PROCESS) {
					toSubList = i;
					connectionsNum++;
					break;
				}
			}
			// subList is a view of the caller's list, so that list must not be structurally
			// changed while the jobs run.
			List<MeasurementElement> subList = measurementsToImport.subList(fromSubList, toSubList);
			int subListSize = subList.size();
			fromSubList += subListSize;
			size = size - subListSize;
			Job job = new ImportMeasurementJob(jobNum, reportingJob, subList);
			// Rules conflict when job numbers share a remainder modulo the maximum connections, so
			// with 4 connections jobs 1 and 5 run one after the other and at most 4 run together.
			job.setRule(new ImportMeasurementSchedulingRule(jobNum, ServiceLocator.getDatabaseServiceProvider().getDatabase().getMaxConnections()));
            job.setPriority(Job.LONG);
			job.addJobChangeListener(new ImportJobListner(reportingJob));
			jobList.add(job);
			remainingJobs.getAndIncrement();
			jobNum++;
		}
		reportingJob.setPriority(Job.LONG);
		reportingJob.setUser(isProgressUI);
		// Every import job registered itself in its constructor, so the reporting job's total work
		// covers all of them.
		reportingJob.schedule();
		for (Job job : jobList) job.schedule();

	}
	class ImportJobListner extends JobChangeAdapter {

		private final ProgressReportingJob reportingJob;

		public ImportJobListner(ProgressReportingJob reportingJob) {
			this.reportingJob = reportingJob;
		}

		/**
		 * Runs once for each finished import job, including cancelled or failed ones. The last one
		 * signals the reporting job; if its progress was not shown in a dialog, observers first
		 * get Boolean false, and they always get the MultiStatus afterwards.
		 */
		public void done(IJobChangeEvent event)
		{
			log.debug("Import Job for : {} done with result: {}", event.getResult().getPlugin(), event.getResult().getMessage());
			result.add(event.getResult());
			if (remainingJobs.decrementAndGet() == 0) {
				Boolean isModal = reportingJob.reportDone();
				if (!isModal) {
					setChanged();
					notifyObservers(isModal);
				}
				setChanged();
				notifyObservers(result);
			}
		}

	}
	class ProgressReportingJob extends Job {
		
		/**
		 * Latest percentage for each import job, starting at 0 from addJob.
		 */
		Map<Job,Integer> jobProgress = new HashMap<Job, Integer>();
		
		/**
		 * Starts with no permits; each progress report or the done signal releases one to wake run
		 * early.
		 */
		Semaphore mutex = new Semaphore(0);

		private IProgressMonitor progressMonitor;

		private boolean done = false;

		int reportedWork = 0;

		private Collection<Integer> values;

		public ProgressReportingJob(String name) {
			super(name);
		}
		
		public synchronized void addJob(Job job) {
			jobProgress.put(job, 0);
		}

		public synchronized void reportProgress(Job job, int progress) {
			jobProgress.put(job, progress);
			mutex.release();
		}
		
		/**
		 * Returns true only when the job's in-dialog property is set to true.
		 */
		public synchronized boolean reportDone() {
			done = true;
			mutex.release();
			 Boolean isModal = (Boolean)getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
			 if (isModal != null && isModal) return true;
			return false;
		}
		
		public synchronized boolean isDone() {
			return done;
		}
		
		/**
		 * Sums each job's percentage capped at 100 and passes only the increase since the last
		 * call to the monitor. For example, 40, 100 and 120 give 240, so after 200 before, 40 more
		 * units are worked.
		 */
		private void refreshProgress() {
			int workedSoFar = 0;
			for(Integer progress : jobProgress.values()) {
				workedSoFar += Math.min(100, progress);
			}
			int worked = workedSoFar - reportedWork;
			progressMonitor.worked(worked);
			reportedWork = workedSoFar;
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			progressMonitor = monitor;
			values = jobProgress.values();
			// 100 units per registered import job, matching the per-job cap in refreshProgress.
			int totalWork = values.size() * 100;
			monitor.beginTask(getName(), totalWork);
			while (true) {

				try {
					// Waits up to two seconds for a report, so cancellation and completion are
					// still checked when no job reports.
					if(mutex.tryAcquire(1, 2, TimeUnit.SECONDS)) refreshProgress();
					
					// Cancelling this job cancels every import job, and each one then stops its
					// importer on its next poll.
					if (monitor.isCanceled()) {
						for(Job job : jobProgress.keySet()) {
							job.cancel();
						}
						return Status.CANCEL_STATUS;
					}
					if (isDone()) break;
				} catch (InterruptedException e) {
				}
            } 
			return  Status.OK_STATUS;
		}
		
	}
}
