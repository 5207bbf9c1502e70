/*
 * Stand-in for the CSV export action of the JasperAssistant report viewer (served by no registry):
 * writes the viewer's document with JasperReports' JRCsvExporter.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleCsvReportConfiguration;

public class ExportAsCsvAction extends AbstractExportAction {

	public ExportAsCsvAction(IReportViewer viewer) {
		super(viewer);
		setFileExtensions(new String[] { "*.csv" });
		setDefaultFileExtension("csv");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		JRCsvExporter exporter = new JRCsvExporter();
		exporter.setExporterInput(new SimpleExporterInput(getReportViewer().getDocument()));
		exporter.setExporterOutput(new SimpleWriterExporterOutput(file));
		SimpleCsvReportConfiguration config = new SimpleCsvReportConfiguration();
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		exporter.exportReport();
	}
}
