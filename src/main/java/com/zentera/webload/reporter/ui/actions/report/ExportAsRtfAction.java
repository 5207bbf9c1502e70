/*
 * Exports the viewer's report to an RTF file with the JasperReports JRRtfExporter. Its label comes
 * from Messages, and its file filter comes from OutputFormat. exportWithProgress uses the viewer's
 * JasperPrint as input, writes text through a writer on the chosen file, passes the progress
 * monitor in the configuration and runs the export.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.OutputFormat;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleRtfReportConfiguration;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportAsRtfAction extends AbstractExportAction {

	/**
	 * Created once per instance and named after the runtime class, so a subclass logs under its
	 * own name.
	 */
	private Logger log = LoggerFactory.getLogger(getClass());

	public ExportAsRtfAction(IReportViewer viewer) {
		super(viewer);
		// The label is the localized text from Messages, not a fixed string.
		setText(Messages.ExportAsRtfAction_rtf);
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/rtf.gif"));
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/publish/rtf.gif"));
		// The filter pattern is taken from the RTF entry of OutputFormat, while the default
		// extension is given literally as rtf.
		setFileExtensions(new String[] { OutputFormat.RTF.getfileExtension() });
		setDefaultFileExtension("rtf");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		log.info("Running ExportAsRtfAction action");
		log.info("exporting to file: " + file.getAbsolutePath());
		JRRtfExporter exporter = new JRRtfExporter();
		JasperPrint jp = getReportViewer().getDocument();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// RTF is plain text, so the output is a character writer on the file.
		exporter.setExporterOutput(new SimpleWriterExporterOutput(file));

		SimpleRtfReportConfiguration config = new SimpleRtfReportConfiguration();
		// Progress from the exporter flows to the monitor supplied by the caller.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Any exception is logged and rethrown wrapped in a RuntimeException, so callers see an
		// unchecked failure with the original as its cause.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
			
	}
	
}
