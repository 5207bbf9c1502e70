package com.zentera.webload.reporter.database;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule for import jobs. Enables only a predefined # of instances to run in parallel (maxJobs)
 * Each instance is identified by the job number 
 */
public class ImportMeasurementSchedulingRule implements ISchedulingRule {
	
	/**
	 * The job ID to which this rule belongs 
	 */
	private final long jobNumber;
	
	/**
	 * Maximum number of jobs that are allowed to run at a given time
	 */
	private final long maxJobs;

	public ImportMeasurementSchedulingRule(long jobNumber, long maxJobs) {
		this.jobNumber = jobNumber; 
        this.maxJobs = maxJobs;
	}

	@Override
	public boolean contains(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		if (rule instanceof ImportMeasurementSchedulingRule) {
			// Jobs conflict when their numbers are equal modulo maxJobs, so at most maxJobs of
			// them run together; with maxJobs 3, jobs 1 and 4 run one after the other.
			if (jobNumber % maxJobs == ((ImportMeasurementSchedulingRule)rule).getJobNumber() % maxJobs) {
				return true;
			}
			return false;
		}
		return false;
	}

	public long getJobNumber() {
        return jobNumber;
    } 
}
