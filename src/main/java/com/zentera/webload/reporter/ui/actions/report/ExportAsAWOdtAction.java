/*
 * Writes the viewer's current report to an OpenDocument text file with the JasperReports
 * JROdtExporter. Construction fixes the label, the icon, the file filter and the default
 * extension. exportWithProgress feeds the viewer's JasperPrint, the target file and the progress
 * monitor into the exporter, then runs it.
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
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOdtReportConfiguration;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

import org.slf4j.LoggerFactory;

public class ExportAsAWOdtAction extends AbstractExportAction {

	public ExportAsAWOdtAction(IReportViewer viewer) {
		super(viewer);
		setText("Publish as ODT (Open Office)");
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/aw_odt.gif"));
		// The enabled and disabled states share the same image.
		setDisabledImageDescriptor(Activator.getImageDescriptor("icons/publish/aw_odt.gif"));
		// The filter pattern comes from the ODT entry of OutputFormat, so a change to that enum
		// changes what the save dialog offers.
		setFileExtensions(new String[] { OutputFormat.ODT.getfileExtension() });
		setDefaultFileExtension("odt");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		LoggerFactory.getLogger(getClass()).info("Running AWOdtExporter action. Exporting to file: " + file.getAbsolutePath());
		JasperPrint jp = getReportViewer().getDocument();
		JROdtExporter exporter = new JROdtExporter();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// An ODT file is a binary zip package, so the output is a byte stream to the file rather
		// than a character writer.
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));

		SimpleOdtReportConfiguration config = new SimpleOdtReportConfiguration();
		// Passing the monitor through the configuration is how the exporter reports page-by-page
		// progress back to the caller.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Failures are logged and rethrown as a RuntimeException that wraps the original, so no
		// checked exception leaves the export call itself.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
			
	}
	
}
