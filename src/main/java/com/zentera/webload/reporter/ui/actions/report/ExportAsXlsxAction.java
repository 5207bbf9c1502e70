/*
 * Exports the viewer's report to an Office Open XML workbook (.xlsx) with the JasperReports
 * JRXlsxExporter. The constructor fixes the label, the icon, a filter from OutputFormat and the
 * default extension. exportWithProgress uses the viewer's JasperPrint as input, a byte-stream
 * output on the chosen file and a configuration that carries the progress monitor, then runs the
 * export.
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
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleXlsxReportConfiguration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportAsXlsxAction extends AbstractExportAction {

	/**
	 * A per-instance logger named after the runtime class, used for the start and target-file
	 * messages.
	 */
	private Logger log = LoggerFactory.getLogger(getClass());

	public ExportAsXlsxAction(IReportViewer viewer) {
		super(viewer);
		setText("Publish as XLSX");
		
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/xsl.jpg"));
		// The filter pattern comes from the XLSX entry of OutputFormat, while xlsx is the literal
		// default extension.
		setFileExtensions(new String[] {OutputFormat.XLSX.getfileExtension() });
		setDefaultFileExtension("xlsx");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		log.info("Running ExportAsXlsxAction action");
		log.info("exporting to file: " + file.getAbsolutePath());
		JRXlsxExporter exporter = new JRXlsxExporter();
		JasperPrint jp = getReportViewer().getDocument();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// XLSX is a zip-based binary package, so the file receives a byte stream.
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));

		SimpleXlsxReportConfiguration config = new SimpleXlsxReportConfiguration();
		// The exporter reports page progress to the monitor stored in this configuration.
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
