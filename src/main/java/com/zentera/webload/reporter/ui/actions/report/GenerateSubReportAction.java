/*
 * Runs report generation for a ReportList as an IRunnableWithProgress, so a JFace runnable context
 * can drive it with a progress monitor. The adapter's integer result is kept for the caller, which
 * reads getReturnValue after run returns.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.reports.ReportAdapter;
import com.zentera.webload.reporter.reports.exceptions.ReportGenerationException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class GenerateSubReportAction implements IRunnableWithProgress {
	private ReportList reportList;
	/**
	 * Stays null until run completes the adapter call without an exception.
	 */
	private Integer returnValue;

	/**
	 * Action used to generate sub report
	 * 
	 * @param reportList
	 */
	public GenerateSubReportAction(ReportList reportList) {
		super();
		this.reportList = reportList;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// UNKNOWN work makes the monitor show indeterminate progress.
		monitor.beginTask(Messages.GenerateSubReportAction_0, IProgressMonitor.UNKNOWN);
		ReportAdapter adapter = new ReportAdapter();

		try {
			returnValue = adapter.generateReport(reportList, monitor);
		} catch (ReportGenerationException e) {
			// Wrapping lets the runnable context report the failure. run then leaves before
			// monitor.done, and returnValue keeps its earlier value.
			throw new InvocationTargetException(e);
		}

		monitor.done();
	}

	/**
	 * @return The value returned by the report generation. Null if the
	 *         generation failed or did not run.
	 */
	public Integer getReturnValue() {
		return returnValue;
	}

}
