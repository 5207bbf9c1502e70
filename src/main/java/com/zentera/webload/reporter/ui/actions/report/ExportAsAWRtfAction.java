/*
 * Exports the document held by a report viewer as an RTF file using the JasperReports
 * JRRtfExporter. The constructor sets the label, the icon, the filter and the default extension.
 * exportWithProgress connects the viewer's JasperPrint, a writer on the chosen file and the
 * progress monitor, then runs the export.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleRtfReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.slf4j.LoggerFactory;

public class ExportAsAWRtfAction extends AbstractExportAction {

	public ExportAsAWRtfAction(IReportViewer viewer) {
		super(viewer);
		setText("Publish as RTF");

		setImageDescriptor(Activator.getImageDescriptor("icons/publish/aw_rtf.gif"));
		// The disabled state uses the same icon as the enabled state.
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/publish/aw_rtf.gif"));
		// The dialog lists only *.rtf files, and rtf is the default extension.
		setFileExtensions(new String[] { "*.rtf" });
		setDefaultFileExtension("rtf");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		LoggerFactory.getLogger(getClass()).info("Running AWRtfExporter action. Exporting to file: " + file.getAbsolutePath());
		JRRtfExporter exporter = new JRRtfExporter();
		JasperPrint jp = getReportViewer().getDocument();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// RTF is a text format, so the output is a character writer on the file rather than a byte
		// stream.
		exporter.setExporterOutput(new SimpleWriterExporterOutput(file));

		SimpleRtfReportConfiguration config = new SimpleRtfReportConfiguration();
		// The exporter sends its progress to the monitor set here.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Any exception is logged and rethrown wrapped in a RuntimeException, so the caller gets
		// an unchecked error with the original as its cause.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
			
	}
	
}
