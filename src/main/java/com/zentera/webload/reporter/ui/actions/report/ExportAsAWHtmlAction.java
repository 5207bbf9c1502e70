/*
 * Exports the document shown in a report viewer to an HTML file through the JasperReports
 * HtmlExporter. The constructor sets the label, the icon and the save-dialog filters.
 * exportWithProgress wraps the viewer's JasperPrint as input, targets the chosen file, attaches
 * the progress monitor and runs the export.
 */
package com.zentera.webload.reporter.ui.actions.report;

import com.jasperassistant.designer.viewer.IReportViewer;
import com.jasperassistant.designer.viewer.actions.AbstractExportAction;
import com.zentera.webload.reporter.Activator;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.HtmlExporter;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleHtmlExporterOutput;
import net.sf.jasperreports.export.SimpleHtmlReportConfiguration;

import org.slf4j.LoggerFactory;

public class ExportAsAWHtmlAction extends AbstractExportAction {

	public ExportAsAWHtmlAction(IReportViewer viewer) {
		super(viewer);
		setText("Publish as HTML (Aspose)");
		setImageDescriptor(Activator.getImageDescriptor("icons/publish/aspose_html.gif"));
		// The save filter accepts both .html and .htm, while html is the extension used by
		// default.
		setFileExtensions(new String[] { "*.html", "*.htm" });
		setDefaultFileExtension("html");
	}

	@Override
	protected void exportWithProgress(File file, JRExportProgressMonitor monitor) throws JRException {
		LoggerFactory.getLogger(getClass()).info("Running ExportAsHtmlAction action. Exporting to file: " + file.getAbsolutePath());
		
		HtmlExporter exporter = new HtmlExporter();
		// The viewer must already hold a rendered document; it is exported as a single
		// JasperPrint.
		JasperPrint jp = getReportViewer().getDocument();
		exporter.setExporterInput(new SimpleExporterInput(jp));
		// HtmlExporter takes an HTML-specific output type, not a plain byte-stream output.
		exporter.setExporterOutput(new SimpleHtmlExporterOutput(file));
		
		SimpleHtmlReportConfiguration config = new SimpleHtmlReportConfiguration();
		// The monitor travels in the configuration, so the exporter can report progress to it
		// while it writes pages.
		config.setProgressMonitor(monitor);
		exporter.setConfiguration(config);
		// Any exception, JRException included, is logged and rethrown wrapped in an unchecked
		// RuntimeException. Callers therefore see a RuntimeException with the original as its
		// cause.
		try {
			exporter.exportReport();
		} catch (Exception e) {
			LoggerFactory.getLogger(getClass()).error("Error exporting to doc", e);
			throw new RuntimeException(e);
		}
			
	}
	
}
