/*
 * Stand-in for the HTML export action of the JasperAssistant report viewer (served by no registry):
 * writes the viewer's document with JasperReports' HtmlExporter.
 */
package com.jasperassistant.designer.viewer.actions;

import com.jasperassistant.designer.viewer.IReportViewer;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;

public class ExportAsHtmlAction extends AbstractExportAction {

	public ExportAsHtmlAction(IReportViewer viewer) {
		super(viewer);
		setFileExtensions(new String[] { "*.html" });
		setDefaultFileExtension("html");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		HtmlExporter exporter = new HtmlExporter();
		exporter.setExporterInput(new SimpleExporterInput(getReportViewer().getDocument()));
		exporter.setExporterOutput(new SimpleHtmlExporterOutput(file));
		SimpleHtmlReportConfiguration config = new SimpleHtmlReportConfiguration();
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		exporter.exportReport();
	}
}
