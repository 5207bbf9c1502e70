/*
 * Exports the viewer's report to a Word Open XML (.docx) file through the JasperReports
 * JRDocxExporter. The constructor supplies the label, the icon, the *.docx filter and the default
 * extension. exportWithProgress wraps the viewer's JasperPrint, opens a byte-stream output on the
 * chosen file, attaches the monitor and runs the export.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.export.SimpleDocxReportConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.slf4j.LoggerFactory;

public class ExportAsDocxAction extends AbstractExportAction {

	public ExportAsDocxAction(IReportViewer viewer) {
		super(viewer);
		setText("Publish as Docx");
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/aspose_docx.gif"));
		// The save dialog shows only *.docx files, and docx is the extension added by default.
		setFileExtensions(new String[] { "*.docx" });
		setDefaultFileExtension("docx");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		LoggerFactory.getLogger(getClass()).info("Running ExportAsDocxAction action. Exporting to file: " + file.getAbsolutePath());
		
		JRDocxExporter exporter = new JRDocxExporter();
		JasperPrint jp = getReportViewer().getDocument();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// DOCX is a binary zip container, so a byte-stream output is used.
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
		
		SimpleDocxReportConfiguration config = new SimpleDocxReportConfiguration();
		// The monitor set in the configuration receives progress as the exporter writes pages.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Any failure is logged, then rethrown as a RuntimeException wrapping the cause instead of
		// as the declared JRException.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
	}
}
