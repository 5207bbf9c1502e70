/*
 * Exports the report's outcome as a JUnit XML file from the report viewer's export menu. setReport
 * must be called first. exportWithProgress builds a JUnitResultWriter named after the report and
 * adds one report entry. That entry comes from either the report's static return value or the
 * custom part's validation results. It then saves the file, rethrowing a SaveException as a
 * JRException.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.utils.JUnitResultWriter;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;

public class ExportToJunitAction extends AbstractExportAction {
	
	/**
	 * Set through setReport; every call of exportWithProgress reads its name, static return value
	 * and custom part.
	 */
	private Report report;
	
	
	public ExportToJunitAction(IReportViewer viewer) {
		super(viewer);
		setText("Export as JUnit");
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/junit_icon.png"));
		setFileExtensions(new String[]{ OutputFormat.JUNIT.getfileExtension() });
		setFilterNames(new String[]{ OutputFormat.JUNIT.getfilterName() });
		setDefaultFileExtension("xml");
		
	}
	
	
	
	public void setReport(Report report) {
		this.report = report;
	}



	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		JUnitResultWriter junitWriter = new JUnitResultWriter(report.getName());
		int staticReportReturnValue = report.getStaticReturnValue();
		// A static return value at or above the INFO priority is treated as a severity id and
		// wins. Any lower value makes the validation results decide the entry instead.
		if (staticReportReturnValue >= ValidationSeverity.INFO.getPriority()) {
			//adding a single entry with the static report return value
			junitWriter.addReport(null, ValidationSeverity.getById(staticReportReturnValue));

		} else {
			//folding all validation results of the custom report part into one junit report
			ValidationResults validationResults = report.getCustomReportPart().getValidationResults();
			junitWriter.addReport(null, validationResults);

		}
		
		try {
			// Saving happens only after exactly one addReport call on either branch.
			junitWriter.save(file);
		} catch (SaveException e) {
			throw new JRException(e);
		}
		
	}
	

}
