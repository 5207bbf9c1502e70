/*
 * Exports an already filled JasperReports print to one file in the chosen output format, as a
 * cancellable progress runnable, and can then open that file in an external viewer. `run` checks
 * for cancellation, calls `exportToFile`, turns unexpected throwables into an
 * `InvocationTargetException` with a user-facing message, checks for cancellation again, and
 * finally launches the viewer if the preference asks for it. `exportToFile` sends PDF and HTML
 * through `JasperExportManager` helpers. Every other supported format goes through one exporter
 * object that is given the print as input and the file path as output. All state is the three
 * fields set once by the constructor.
 */
package com.zentera.webload.reporter.ui.actions.project;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.reports.exceptions.ReportGenerationException;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.ReportViewerFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.export.ExporterOutput;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.export.SimpleReportExportConfiguration;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.slf4j.LoggerFactory;

public class PublishJasperReportAction implements IRunnableWithProgress {
	
	/**
	 * The filled report to export; it is passed unchanged to whichever exporter is chosen.
	 */
	private JasperPrint jasperPrint;
	/**
	 * Destination path, used for writing, in error messages and as the argument given to the
	 * external viewer.
	 */
	private String outputFilePath;
	/**
	 * Picks the export branch in `exportToFile`; any value without a branch there ends in
	 * `ReportGenerationException`.
	 */
	private OutputFormat outputFormat;
	
	/**
	 * Constructor
	 * 
	 * @param jasperPrint
	 * @param filePath
	 * @param outputFormat
	 */
	public PublishJasperReportAction (JasperPrint jasperPrint, String filePath, OutputFormat outputFormat) {
		this.jasperPrint =jasperPrint;
		outputFilePath = filePath;
		this.outputFormat = outputFormat;
		}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		// The amount of work is unknown, so the dialog shows an indeterminate bar; the early
		// cancel check means nothing is written if the user already cancelled.
		monitor.beginTask("Publish Report", IProgressMonitor.UNKNOWN);
		if (monitor.isCanceled()) {
			throw new InterruptedException("Publish Report action was canceled");
		}
		try {
			exportToFile();
		} catch (ReportGenerationException e) {
			// Expected export failures are shown in an error dialog and not rethrown, so `run`
			// goes on to the second cancel check and the viewer step as if it had completed.
			MessageUtils.showError(NLS.bind(Messages.CommandLineRunner_ErrorPublish, outputFormat), e);
		}	catch (Throwable e) {
			String msg=null;
			
			// Looks one level deep only: a direct `OutOfMemoryError`, or any throwable whose
			// immediate cause is one, gets the memory message.
			if ((e instanceof OutOfMemoryError) || (e.getCause() instanceof OutOfMemoryError))
				msg= "Out Of Memory\nPlease contact support to increase allocated memory in WLAnalytics.ini";
			else
			{
				// Without a cause the message ends in a trailing space, for example "Cannot export
				// to file : report.pdf ".
				String reason = (e.getCause()==null) ? "" : "The reason: " + e.getCause(); 
				msg = "Cannot export to file : " + outputFilePath + " " + reason;
			}
			Logger.getLogger(getClass().toString()).log(Level.SEVERE,"Error in export",e);
			// The wrapped throwable keeps the original as its cause, so the progress dialog's
			// caller can read both the message and the stack.
			throw new InvocationTargetException(e,msg);		
		}
		// The file already exists at this point, so a cancel here skips only the opening step.
		if (monitor.isCanceled()) {
			 throw new InterruptedException("Report had been published. Open action was canceled");
		}

		// `getBoolean` gives a primitive that is boxed here, so the `if` below cannot meet a null.
		Boolean openExternalViewer = Activator.getDefault().getPreferenceStore() .getBoolean("EXTERNAL_VIEWER");
		if (openExternalViewer) {
			LoggerFactory.getLogger(ReportViewerFactory.class).debug("opening "+outputFilePath);
			monitor.beginTask("opening " + outputFormat.name(), IProgressMonitor.UNKNOWN);
			try {
				List<String> args = new ArrayList<String>();
				// `rundll32` with `url.dll,FileProtocolHandler` asks Windows to open the path with
				// its associated application; on other systems `start` throws `IOException`, which
				// is only logged.
				args.add("rundll32");
				args.add("url.dll,FileProtocolHandler");
				args.add(outputFilePath);	
				LoggerFactory.getLogger(PublishJasperReportAction.class).info("Running: " + args.toString());
				
				ProcessBuilder pb = new ProcessBuilder(args);
				// The process is started and not waited on, so `run` returns while the viewer is
				// still opening.
				pb.start();
			} catch (IOException e) {
				LoggerFactory.getLogger(PublishJasperReportAction.class).error("Error opening " + outputFilePath,e);
			}
		}

	}
	
	/**
	 * Exports a {@link JasperPrint} object to a file in the format
	 * selected by the user
	 *
	 */
	public void exportToFile() throws ReportGenerationException {
			
		LoggerFactory.getLogger(PublishJasperReportAction.class).info("Start exporting to {} file: {}", outputFormat, outputFilePath);
		JRAbstractExporter exporter = null;
		SimpleReportExportConfiguration config = null;

		try {
			// PDF and HTML return early because the manager helpers write the file themselves;
			// none of the exporter setup below applies to them.
			if (outputFormat==OutputFormat.PDF)
			{
				JasperExportManager.exportReportToPdfFile(this.jasperPrint, outputFilePath);
				LoggerFactory.getLogger(PublishJasperReportAction.class).info("Exporting PDF finished");
				return;
			}	
			else if (outputFormat==OutputFormat.HTML) 
			{
				JasperExportManager.exportReportToHtmlFile(jasperPrint, outputFilePath);
				LoggerFactory.getLogger(PublishJasperReportAction.class).debug("Exporting HTML finished");
				return;
			}
			else if (outputFormat==OutputFormat.XLSX) {
				exporter = new JRXlsxExporter();
				}
			else if (outputFormat==OutputFormat.XLS) {
				exporter = new JRXlsExporter();
			} else if (outputFormat==OutputFormat.CSV) {
				exporter = new JRCsvExporter();
			} else if (outputFormat==OutputFormat.DOC) {
				exporter = new JRDocxExporter();
			}
			else if (outputFormat==OutputFormat.RTF) {
				exporter = new JRRtfExporter();
			} else if (outputFormat==OutputFormat.ODT) {
				exporter = new JROdtExporter();
			} else {
				// Reached for any format without a branch, so `exporter` is never null past this
				// chain.
				throw new ReportGenerationException(Messages.ReportAdapter_UnsupportedFormat + outputFormat);		
			}

			// The input must be set before `exportReport`; `SimpleExporterInput` wraps the single
			// print as a one-item list.
			exporter.setExporterInput(new SimpleExporterInput(this.jasperPrint));
			if (config != null) {
				exporter.setConfiguration(config);
			}			
			// CSV and RTF write characters; the exporter closes the output it was given.
			ExporterOutput exporterOutput = exporter instanceof JRCsvExporter || exporter instanceof JRRtfExporter
					? new SimpleWriterExporterOutput(outputFilePath) : new SimpleOutputStreamExporterOutput(outputFilePath);
			exporter.setExporterOutput(exporterOutput);
			exporter.exportReport();
	
		} catch (JRException e) {
			// Both path and format go into the message, and the `JRException` is kept as the cause
			// so `run` can show it in the error dialog.
			String errorMsg = NLS.bind(Messages.ReportAdapter_CouldNotExport, new Object[] { outputFilePath, outputFormat });
			LoggerFactory.getLogger(PublishJasperReportAction.class).error(errorMsg, e);
			throw new ReportGenerationException(errorMsg, e);
		}
		LoggerFactory.getLogger(PublishJasperReportAction.class).debug("Exporting finished");

	}

}
