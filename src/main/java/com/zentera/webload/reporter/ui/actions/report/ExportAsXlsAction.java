/*
 * Exports the viewer's report to a binary Excel (.xls) workbook with the JasperReports
 * JRXlsExporter. The constructor sets a localized label from Messages, an icon and a filter taken
 * from OutputFormat. exportWithProgress wraps the viewer's JasperPrint as input, writes to a byte
 * stream on the chosen file, attaches the progress monitor and runs the export.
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
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleXlsReportConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportAsXlsAction extends AbstractExportAction {

	/**
	 * A per-instance logger named after the runtime class, used for the start and target-file
	 * messages.
	 */
	private Logger log = LoggerFactory.getLogger(getClass());

	public ExportAsXlsAction(IReportViewer viewer) {
		super(viewer);
		setText(Messages.ExportAsXlsAction_publish);
		
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/xsl.jpg"));
		// The filter pattern comes from the XLS entry of OutputFormat, while the default extension
		// is the literal xls.
		setFileExtensions(new String[] {OutputFormat.XLS.getfileExtension() });
		setDefaultFileExtension("xls");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		log.info("Running ExportAsXlsAction action");
		log.info("exporting to file: " + file.getAbsolutePath());
		JRXlsExporter exporter = new JRXlsExporter();
		JasperPrint jp = getReportViewer().getDocument();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// An XLS workbook is binary, so the output is a byte stream to the file.
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));

		SimpleXlsReportConfiguration config = new SimpleXlsReportConfiguration();
		// The monitor is passed inside the configuration, which is how the exporter reports its
		// progress.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Any failure is logged and rethrown wrapped in a RuntimeException, so the caller receives
		// an unchecked exception carrying the original cause.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
		
	}
	
}
