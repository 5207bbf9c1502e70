/*
 * Exports the viewer's report to a file with the JasperReports JRDocxExporter, under a DOC label.
 * The constructor sets the text, the icon, a filter from OutputFormat's DOC entry and a default
 * extension of doc. exportWithProgress wires the viewer's JasperPrint, a byte-stream output on the
 * chosen file and the progress monitor into the exporter, then runs it.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.enums.OutputFormat;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.export.SimpleDocxReportConfiguration;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.slf4j.LoggerFactory;

public class ExportAsWordAction extends AbstractExportAction {

	public ExportAsWordAction(IReportViewer viewer) {
		super(viewer);
		setText("Publish as DOC");
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/aspose_doc.gif"));
		// The filter pattern comes from the DOC entry of OutputFormat, so a change to that enum
		// changes what the save dialog offers.
		setFileExtensions(new String[] { OutputFormat.DOC.getfileExtension() });
		setDefaultFileExtension("doc");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		LoggerFactory.getLogger(getClass()).info("Running ExportAsWordAction action. Exporting to file: " + file.getAbsolutePath());
		JasperPrint jp = getReportViewer().getDocument();
		JRDocxExporter exporter = new JRDocxExporter();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// The exporter writes binary output, so the file receives a byte stream and not a
		// character writer.
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));

		SimpleDocxReportConfiguration config = new SimpleDocxReportConfiguration();
		// The exporter reports progress through the monitor placed in this configuration.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Errors are logged and rethrown as a RuntimeException that wraps the original, so no
		// checked exception escapes the export call.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
	}
}
