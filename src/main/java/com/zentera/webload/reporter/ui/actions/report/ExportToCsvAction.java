/*
 * Writes the current report's raw custom-part data and calculated results to a CSV file when the
 * viewer's export action runs. setReport must be called before an export, because
 * exportWithProgress reads the report without a null check. An empty data source makes it reset
 * the custom part first, and the results are then written through CSVFileWriter.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.utils.CSVFileWriter;

import java.io.File;
import java.io.IOException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;

public class ExportToCsvAction extends AbstractExportAction {
	
	private Report report;
	
	
	public ExportToCsvAction(IReportViewer viewer) {
		super(viewer);
		setText("Export raw data as CSV");
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/csv.png"));
		setFileExtensions(new String[]{ OutputFormat.CSV.getfileExtension() });
		setFilterNames(new String[]{ OutputFormat.CSV.getfilterName() });
		setDefaultFileExtension("csv");
		
	}

	
	
	public void setReport(Report report) {
		this.report = report;
	}



	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		// An IOException from writing is rethrown as a JRException, the only checked exception
		// this override may declare.
		try {
			// resetting report data when the data source is empty
			if (report.getCustomReportPart().getDataSource().size() == 0) {
				// The reset runs before the writer is created, so the data source and results
				// written below are taken from the reset part.
				report.resetCustomReportPart();
			}
			CSVFileWriter writer = new CSVFileWriter(file, false);
			writer.writeData(report.getCustomReportPart().getDataSource(), report.getCustomReportPart().getCalculatedResults());
			writer.close();
		} catch (IOException e) {
			throw new JRException(e);
		}
		
		
	}

}
