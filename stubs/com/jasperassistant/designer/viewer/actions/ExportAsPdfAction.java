/*
 * Stand-in for the PDF export action of the JasperAssistant report viewer (served by no registry):
 * writes the viewer's document with JasperReports' JRPdfExporter.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimplePdfReportConfiguration;

public class ExportAsPdfAction extends AbstractExportAction {

	public ExportAsPdfAction(IReportViewer viewer) {
		super(viewer);
		setFileExtensions(new String[] { "*.pdf" });
		setDefaultFileExtension("pdf");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		JRPdfExporter exporter = new JRPdfExporter();
		exporter.setExporterInput(new SimpleExporterInput(getReportViewer().getDocument()));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
		SimplePdfReportConfiguration config = new SimplePdfReportConfiguration();
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		exporter.exportReport();
	}
}
