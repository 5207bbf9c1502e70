/*
 * Static helpers that open report editors from gallery templates or portfolios and bind each
 * report to a load-test session, plus smaller helpers for JasperReport parameters, saved print
 * files, time filters and time formatting. openReportEditor resolves the template or portfolio,
 * asks getLastSession for a session (reused or chosen in a dialog), and fills a queue with one
 * Report per template. openReportFromQueue takes the head of the queue, imports any missing
 * measurements through ImportMeasurementListRunner, then hands the report to handleNewEditor on
 * the UI thread, which opens the editor(s) and calls back for the next report. In command-line
 * mode an AtomicInteger counts reports still to open, and handleCmdMode produces the output once
 * it reaches zero and then closes the workbench. The static fields isSessionSelected and
 * reportToOpenQueue carry state between these calls.
 */
package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.CommandLineArgs;
import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.database.ImportMeasurementListRunner;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.enums.OutputFormat;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.ParameterList;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateCategory;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.gallery.TemplateLink;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.report.Report;
import com.zentera.webload.reporter.model.report.ReportList;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.StatisticDefinition;
import com.zentera.webload.reporter.reports.exceptions.ReportGenerationException;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.project.GenerateProjectAction;
import com.zentera.webload.reporter.ui.actions.project.PublishJasperReportAction;
import com.zentera.webload.reporter.ui.dialogs.SaveToTemplateDialog;
import com.zentera.webload.reporter.ui.dialogs.selection.TemplateSelectionDialog;
import com.zentera.webload.reporter.ui.dialogs.sessions.AbstractSessionDialog;
import com.zentera.webload.reporter.ui.dialogs.sessions.RegressionSessionDialog;
import com.zentera.webload.reporter.ui.dialogs.sessions.SessionWidgetDialog;
import com.zentera.webload.reporter.ui.editors.ReportEditor;
import com.zentera.webload.reporter.validation.ValidationResults;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.base.JRBaseParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;
import net.sf.jasperreports.engine.xml.JRPrintXmlLoader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * general static utilities for resolving and managing Templates, Reports and Sessions
 *
 */
public class TemplateUtils {
	
	/**
	 * Used only by calcTime: the separator that goes before a minutes or seconds value of 10 or
	 * more.
	 */
	private static String COLON = ":";
	/**
	 * Separator plus padding zero that calcTime puts before a single-digit minutes or seconds
	 * value.
	 */
	private static String COLON_ZERO = ":0";
	/**
	 * Three prefix strings, each followed by an integer: hours, minutes and seconds in that order.
	 */
	private static String FORMAT = "%s%d%s%d%s%d";
	static Logger s_log = LoggerFactory.getLogger(TemplateUtils.class);
	
	/**
	 * When true, getLastSession reuses the current or main session even if the project has no
	 * reports yet. getLastSession sets it after a dialog confirms a session, the portfolio close
	 * choice sets it, and setSessionSelected can change it either way.
	 */
	private static boolean isSessionSelected = false;
	/**
	 * Replaced with a new LinkedList each time an openReportEditor overload queues reports. The
	 * queue is also passed down as a parameter, so the import observer clears the queue it was
	 * given.
	 */
	private static Queue<Report> reportToOpenQueue;

	/**
	 * Parameters extraction of a JasperReport into list
	 * @param jasperReport
	 * @param result
	 */
	public static void getParametersListFromJasperReport(JasperReport jasperReport,	ArrayList<Parameter> result) 
	{

		// jasperReport is dereferenced at once, so it must not be null.
		s_log.debug("Retrieving parameters for JasperReport: " + jasperReport.getName());
		JRParameter[] parameters = jasperReport.getParameters();
		// Each JRParameter becomes one Parameter, in the array's order.
		s_log.debug("Found " + parameters.length + " parameter(s)");

		for (int i = 0; i < parameters.length; i++) 
		{

			// The cast requires every parameter to be a JRBaseParameter, or a ClassCastException
			// is thrown.
			JRBaseParameter jrParameter = (JRBaseParameter) parameters[i];

			Parameter parameter = new Parameter();
			parameter.setName(jrParameter.getName());

			// A parameter with no default expression is still added, with only its name set.
			if (jrParameter.getDefaultValueExpression() != null) 
			{

				String defTemplateValue = jrParameter.getDefaultValueExpression().getText();

				// One pair of surrounding double quotes from a string-literal expression is
				// stripped. For example, the text "abc" with its quotes becomes abc. An expression
				// such as 1+2 is kept as written.
				if (defTemplateValue.startsWith("\"") && defTemplateValue.endsWith("\""))
				{
					int endIndex = defTemplateValue.length() - 1;
					defTemplateValue = defTemplateValue.substring(1,endIndex);
				}
				
				parameter.setValue(defTemplateValue);
			}

			// Entries are appended; the caller's list is not cleared first.
			result.add(parameter);
		}
	}
	
	/**
	 * Show template selection dialog and return selected template
	 * @param shell
	 * @return
	 */
	public static Template selectTemplate(Shell shell) {
		// With no gallery loaded the dialog is not shown and null is returned.
		TemplateGallery tg = ServiceLocator.getModelServiceProvider().getGallery();
		if (tg == null)	{
			return null;
		}
		final TemplateSelectionDialog dlg = new TemplateSelectionDialog(shell);
		int result = dlg.open();
		// A template is returned only when the open result equals SWT.OK; any other result gives
		// null.
		if (result == SWT.OK) {
			Template selectedTemplate = (Template) dlg.getSelectedElement();
			return selectedTemplate;
		}
		return null;
	}
	
	/**
	 * Save JasperPrint object to file
	 * @param reportObject
	 * @param outputFile
	 */
	public static void saveJRpxmlFile(Object reportObject, String outputFile) {
		JRXmlExporter jrXmlExporter = new JRXmlExporter();
		jrXmlExporter.setParameter(JRExporterParameter.JASPER_PRINT, reportObject);
		jrXmlExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, outputFile);
		try {
			jrXmlExporter.exportReport();
		} catch (JRException e) {
			s_log.error("Couldn't save the generated report file : " + outputFile, e);
		}
	}
		
	/**
	 * Load JasperPrint object from file
	 * @param jrprintFile
	 * @return
	 */
	public static Object loadJRpxmlFile(String jrprintFile) {
		Object reportObject = null;
		try {
			reportObject = JRPrintXmlLoader.load(jrprintFile);
		} catch (JRException e) {
			s_log.error("Couldn't load the generated report file from : " + jrprintFile, e);
		}
		return reportObject;
	}
	
	/**
	 * Finds the gallery template that corresponds to a report, falling back to the report's own
	 * template when its directory still exists. SaveToTemplateDialog then decides the outcome. A
	 * null name returns that base template. A name already used in the chosen category returns the
	 * existing template instead of creating one. Otherwise a copy is created in the category. A
	 * creation failure shows an error and returns null, as does cancelling the dialog.
	 */
	public static Template findTemplateInGallery(Shell shell, Report report) 
	{
		Template template = null;
		String galleryTemplateName = report.getTemplateNameAndFolder();
		if (galleryTemplateName != null) {
			template = (Template) ServiceLocator.getModelServiceProvider().getGallery().findGalleryElementByName(galleryTemplateName, Template.class, true);
		}
		if (template == null) {
			// Reached when the report has no gallery name or the name was not found in the
			// gallery.
			if (report.getTemplate().getDirectory().exists()) {
				template = report.getTemplate();
			}
			else {
				MessageUtils.showError(Messages.TemplateUtils_4 + galleryTemplateName);
				return null;
			}
		}
		SaveToTemplateDialog dialog = new SaveToTemplateDialog(shell, template);
		if (dialog.open() == SWT.OK) {
			String templateName = dialog.getTemplateName();
			if (templateName == null) {
				return template;
			}
			TemplateCategory category = dialog.getCategory();
			// The lookup is limited to the chosen category (false), unlike the gallery-wide lookup
			// above (true).
			Template existing = (Template) category.findGalleryElementByName(templateName, Template.class, false);
			if (existing == null) {
				try {
					Template newOrExistingTemplate = category.createTemplate(templateName, template);
					return newOrExistingTemplate;
				}
				catch (GalleryException e) {
					MessageUtils.showError(Messages.TemplateUtils_5 + templateName);
				}
			}
			else {
				return existing;
			}
		}
		return null;
	}
	
	/**
	 * Open Report Editor with new template based on given template
	 * @param template
	 */
	public static void openReportEditor(final Template template)
	{
		// A null template is only logged; nothing is opened.
		if (template == null) {
			s_log.error("Error opening template - specified object is null");
			return;
		}
		s_log.debug("start opening of new subreport editor for template : "+ template.getName());
		final Report report = new Report();
		boolean regression = false;
		
		// Resolving runs under a busy cursor. On GalleryException the error is shown and the
		// template stays unresolved, which the check after this call catches.
		BusyIndicator.showWhile(Display.getCurrent(),
			new Runnable() {
				public void run() {
					try {
						template.resolve();
						report.setTemplate(template);
					} catch (GalleryException e) {
						MessageUtils.showError(Messages.TemplateUtils_6+template.getName(), e);
					}
				}
			}
		);
		
		if (!template.isResolved()) {
			return;
		}
		// The regression flag makes getLastSession require or ask for additional sessions to
		// compare against.
		regression = template.isRegression();
		
		
		// This may open a session dialog. A null result means no session was chosen, and no editor
		// is opened.
		Session session = getLastSession(regression);
		
		if (session != null) {
			// Session is selected - queue the report for opening
			report.setSession(session);
			
			boolean isCmdMode = Activator.getDefault().isCmdMode();
			AtomicInteger remainingReports = null;
			// In command-line mode the counter starts at 1, so opening this single report triggers
			// handleCmdMode's output step.
			if (isCmdMode) {
				remainingReports = new AtomicInteger(1);
			}
			reportToOpenQueue = new LinkedList<Report>();
			reportToOpenQueue.add(report);
			// isPortfolio is false here, so an interactive template with no measurements is still
			// opened rather than skipped.
			openReportFromQueue(reportToOpenQueue, false, true, isCmdMode, remainingReports);
			s_log.info("New subreport editor queue to open for template : "+ template.getName());
		}
	}
	
	/**
	 * Open Report Editors for all templates of the given portfolio
	 * @param portfolio
	 */
	public static void openReportEditor(final Portfolio portfolio, String message)
	{
		// A null portfolio is only logged; nothing is opened.
		if (portfolio == null) {
			s_log.error("Error opening portfolio - specified object is null");
			return;
		}
		s_log.debug("start opening of new editors for Portfolio : "+ portfolio.getName());
		
		try {
			// A resolve failure is shown to the user but does not stop the method; the portfolio's
			// links are still used afterwards.
			portfolio.resolve();
		} catch (GalleryException e) {
			MessageUtils.showError(Messages.TemplateUtils_6+portfolio.getName(), e);
		}
		boolean isRegression = portfolio.isRegression();
		
		ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();
		// The user is asked about the current project only when it already holds reports.
		if (projectModel.hasChildren()) {
			String[] buttons = null;
			boolean isSelectSession = false;
			// An empty message selects the two-button Yes/No form. message must not be null, since
			// isEmpty is called on it.
			if (message.isEmpty()) {
				buttons = new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
				message = "Do you want to close the current report?" +
						"\n\n"+"Yes - open a new report with default portfolio." +
						"\nNo  - keep the report and use the new session for new templates.";
				isSelectSession = true;
			} else {
				buttons = new String[]{Messages.TemplateUtils_9, Messages.TemplateUtils_10, IDialogConstants.CANCEL_LABEL};
			}
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
						Messages.TemplateUtils_12, null, message, MessageDialog.QUESTION,
				buttons , 0);
			int choice = dialog.open();
			if (choice == -1) {
				// dialog was closed without a selection
				return;
			}
			// In the two-button form the index is shifted so both forms share the switch. Yes (0)
			// becomes 1 and closes the project, and No (1) becomes 2 and returns. In the
			// three-button form index 0 matches no case and keeps the project, 1 closes it, and 2
			// (Cancel) returns.
			if(isSelectSession)
				choice++;
			switch (choice) {
				case 1:projectModel.closeProject();
						// Marks a session as chosen, so getLastSession goes down the reuse branch
						// even though the project is now empty.
						isSessionSelected = true;
						break;
				case 2:return;
			}
		}
		
		Session session = getLastSession(isRegression);
		
		if (session == null) {
			// no session is selected
			return;
		} 

		reportToOpenQueue = new LinkedList<Report>();
		// Each template link gets its own Report and a new Session object built from the chosen
		// session's main data and its additional sessions, so the reports do not share one Session
		// instance.
		for (TemplateLink templateLink : portfolio.getTemplateLinks()) {
			Report report = new Report();
			report.setTemplate(templateLink.getTemplate());
			Session newSession = new Session(session.getSessionData());
			List<SessionData> additionalSessions = session.getAdditionalSessions();
			if (additionalSessions != null) {
				newSession.setAdditionalSessions(additionalSessions);
			}
			report.setSession(newSession);
			reportToOpenQueue.add(report);
		}
		
		boolean isCmdMode = Activator.getDefault().isCmdMode();
		AtomicInteger remainingReports = null;
		if (isCmdMode) {
			// Every queued report, whether skipped or opened, decrements this counter once through
			// handleCmdMode. Output is produced after the last one.
			remainingReports = new AtomicInteger(reportToOpenQueue.size());
		}
		openReportFromQueue(reportToOpenQueue, true, true, isCmdMode, remainingReports);
	}

	/**
	 * Handles the head of the queue only. The rest of the queue is reached through
	 * handleNewEditor, which calls back here after the editor opens. As a result, reports open one
	 * after another, and the next import starts only after the previous report was handled.
	 */
	private static void openReportFromQueue(final Queue<Report> reportToOpenQueue, final boolean isPortfolio, 
											boolean isProgressUI, boolean isCmdMode, AtomicInteger remainingReports)
	{
		if (reportToOpenQueue.isEmpty()) {
			return;
		}
		final Report report = reportToOpenQueue.remove();
		List<MeasurementElement> measurementsToImport = null;
		// A null list means the template is incomplete. The report is dropped and the remaining
		// queue is not continued from here.
		final List<MeasurementElement> measurementList =  report.getAllMeasurementElements();
		
		if (measurementList == null) {
			// template is incomplete so do not open
			if (isCmdMode) {
				handleCmdMode(remainingReports);
			}
			return;
		}
		
		// In a portfolio, an interactive template with no measurements is skipped. The next report
		// is started first, then this skipped report is counted off in command-line mode.
		if ((isPortfolio) && (report.getTemplate().isInteractive()) && (measurementList.isEmpty())) {
			// inline statistic report having no measurements - so ignore in portfolio
			openReportFromQueue(reportToOpenQueue, isPortfolio, isProgressUI, isCmdMode, remainingReports);
			
			if (isCmdMode) {
				handleCmdMode(remainingReports);
			}
			return;
		}
		
		 
		// The report decides which of its measurements still need importing before the editor can
		// show them.
		measurementsToImport = report.findMeasurementsToImport(measurementList);
		
		//in case import for DAT is required, modify the list of measurements
		Parameter severityParameter= report.getTemplate().getParameterList().findParameter(Constants.ReportParameterName.MIN_SEVERITY.name());
		// With a MIN_SEVERITY parameter present, a null import list is replaced by an empty one so
		// that log-import entries can be added to it.
		if (severityParameter != null) {
			if (measurementsToImport == null) {
				measurementsToImport = new ArrayList<MeasurementElement>(1);
			}
			Object objectVal = severityParameter.getObjectValue();
			if (objectVal instanceof Integer) {
				int minSeverityParam = ((Integer) objectVal).intValue();
				// The main session comes first, followed by any additional (comparison) sessions.
				List<SessionData> allSessions = new ArrayList<SessionData>(2);
				allSessions.add(report.getSession().getSessionData());
				if (report.getSession().hasAdditionalSessions()) {
					allSessions.addAll(report.getSession().getAdditionalSessions());
				}
				for (SessionData sessionData: allSessions) {
					Integer severityImported = null;
					try {
						// A database error skips only this session; the other sessions are still
						// checked.
						severityImported = ServiceLocator.getDatabaseServiceProvider().getDatabase().getMinLogSeverity(sessionData.getSessionId());
					} catch (SQLException e) {
						s_log.error("Fail to get log severity from database." +
								"Log import abort", e);
						continue;
					}
					// An import entry is added only when the database's lowest stored log severity
					// is higher than the requested minimum. The key is "min;sessionId": a minimum
					// of 2 for session 17 gives "2;17".
					if (severityImported >  minSeverityParam) {
						StringBuilder minAndSessionId = new StringBuilder();
						minAndSessionId.append(minSeverityParam).append(';').append(sessionData.getSessionId());
						MeasurementElement importLogFile = new MeasurementElement("import_dat_file", minAndSessionId.toString(), severityImported, sessionData);
						measurementsToImport.add(importLogFile);
					}
				}
			}
		}
		
		// With nothing to import, the editor is opened directly on the UI thread. Otherwise it
		// opens only after the runner reports its status to the observer.
		if (!measurementsToImport.isEmpty()) {
			ImportMeasurementListRunner importMeasurementListRunner = new ImportMeasurementListRunner();
			importMeasurementListRunner.addObserver(new Observer() {
				// Starts true and becomes false when the runner sends a Boolean. From then on
				// isProgressUI && isModal is false, which makes handleNewEditor restore the
				// previously active editor.
				boolean isModal = true; 
				
				@SuppressWarnings("synthetic-access")
				@Override
				public void update(Observable o, Object arg) {
					
					if (arg instanceof Boolean) {
						// the import no longer runs with a modal progress
						isModal = false;
						return;
					}
					
					// Any notification other than Boolean or IStatus is shown as an error, and the
					// chain of queued reports stops.
					if (!(arg instanceof IStatus)) {
						MessageUtils.showError("Unexpected error using import.\nUnknown return type for importMeasurementListRunner " + arg.getClass() + " - " + arg.toString());
						return;
					}
					IStatus result = (IStatus)arg;
					s_log.info("Import status :{}",result);
					// On cancel the remaining queue is cleared and this report is not opened
					// either.
					if (result.getSeverity() == IStatus.CANCEL) {
						reportToOpenQueue.clear();
						String msg = "Import missing statistics canceled";
						if (isCmdMode) {
							s_log.info(msg);
						} else {
							IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (activeWorkbenchWindow != null) {
								MessageUtils.showInfo(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), msg);
							}
						}
						return;
					} else if (result.getSeverity() == IStatus.ERROR) {
						reportToOpenQueue.clear();
						String msg = "Import missing statistics failed";
						if (isCmdMode) {
							s_log.error(msg);
							remainingReports.set(0);
						} else {
							IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (activeWorkbenchWindow != null) {
								MessageUtils.showError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), msg);
							}
						}
					} else if (result.getSeverity() == IStatus.WARNING) {
						String msg = "Import missing statistics problem";
						if (isCmdMode) {
							s_log.warn(msg);
						} else {
							IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (activeWorkbenchWindow != null) {
								MessageUtils.showError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), msg);
							}
						}
					}

					// asyncExec queues the work and returns immediately. For non-interactive
					// reports, syncExec makes the notifying thread wait until the editor work has
					// finished on the UI thread.
					if (report.isInteractive()) {
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								handleNewEditor(report, reportToOpenQueue, isPortfolio, isProgressUI && isModal, isCmdMode,
										remainingReports, measurementList);
							}
						});
					} else {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								handleNewEditor(report, reportToOpenQueue, isPortfolio, isProgressUI && isModal, isCmdMode,
										remainingReports, measurementList);
							}
						});
					}
				}
			});
			// The progress display is used only outside command-line mode.
			importMeasurementListRunner.start(measurementsToImport, report.getName(), isProgressUI && !isCmdMode);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					handleNewEditor(report, reportToOpenQueue, isPortfolio, isProgressUI, isCmdMode, remainingReports, measurementList);
				}
			});
		}
	}

	/**
	 * Runs on the UI thread through Display.asyncExec or syncExec. With no active window or page
	 * nothing is opened, and the queue is not continued from here.
	 */
	static void handleNewEditor(final Report report,
			final Queue<Report> reportToOpenQueue, final boolean isPortfolio,
			final boolean isProgressUI, final boolean isCmdMode, final AtomicInteger remainingReports, 
			final List<MeasurementElement> measurementList) {

		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return;
		}
		// Remembered so it can be brought back on top after new editors open in the background.
		IEditorPart activeEditor = activePage.getActiveEditor();
		
		// With MEASUREMENT_PER_REPORT at 0 (its default) or below, the report is opened as a
		// single editor.
		int measurermentsPerReport = report.getTemplate().getParameterList().getParamValue(Constants.ReportParameterName.MEASUREMENT_PER_REPORT.name(), 0);
		int reports = 1;
		if (measurermentsPerReport > 0) {
			// Example: 25 measurements with 10 per report gives ceil(2.5) = 3 reports.
			reports = (int) Math.ceil(measurementList.size()/(double)measurermentsPerReport);
		}
		
		final int numOfReports = reports;
		
		if ((numOfReports > 1) && (report.isInteractive())) {
			for (int i = 0; i < numOfReports; i++) {
				// Slice i covers indices [i*n, (i+1)*n), and the last slice always ends at the
				// list size. With 25 measurements and n = 10 the slices are [0,10), [10,20) and
				// [20,25).
				int toSubReport = ((i+1)*measurermentsPerReport);
				final boolean last = (i==(numOfReports-1));
				if (last) { 
					toSubReport = measurementList.size();
				}
				List<MeasurementElement> subList = measurementList.subList(i*measurermentsPerReport, toSubReport);
				final Report subReport = new Report();
				// Every sub-report gets the same template object, whose custom measurements are
				// overwritten for each slice. showWhile runs the open synchronously, so each
				// editor is opened while its own slice is set.
				subReport.setTemplate(report.getTemplate());
				subReport.getTemplate().getCustomMeasurements().changeMeasurements(subList);
		
				Session newSession = new Session(report.getSession().getSessionData());
				List<SessionData> additionalSessions = report.getSession().getAdditionalSessions();
				if (additionalSessions != null) {
					newSession.setAdditionalSessions(additionalSessions);
				}
				subReport.setSession(newSession);
				BusyIndicator.showWhile(Display.getCurrent(),
					new Runnable() {
						@Override
						public void run() {
							ReportEditor.openNewEditor(subReport);
							// Only the last slice counts down, so a split report uses one unit of
							// the counter, like any other report.
							if (isCmdMode && last) {
								handleCmdMode(remainingReports);
							}
						}
			});
			}
		} else {
			BusyIndicator.showWhile(Display.getCurrent(),
					new Runnable() {
						@Override
						public void run() {
							// An unsplit report, or any non-interactive one, opens as a single
							// editor and counts down once.
							ReportEditor.openNewEditor(report);
							if (isCmdMode) {
								handleCmdMode(remainingReports);
							}
						}
			});
		}
		
		// When the progress was not modal and not in command-line mode, the editor that was active
		// before is brought back to the front.
		if (!isProgressUI && !isCmdMode) {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().bringToTop(activeEditor);
		}
		
		// Continues with the next queued report, after this one's editors were opened.
		openReportFromQueue(reportToOpenQueue, isPortfolio, isProgressUI, isCmdMode, remainingReports);
	}
	
	/**
	 * Each call counts one report off. The result is produced only when the count falls to zero or
	 * below. It generates the project's report list and then prints, writes CSV files, writes a
	 * JUnit XML file or publishes a Jasper export. In every case the project and the workbench are
	 * closed afterwards.
	 */
	public static void handleCmdMode(AtomicInteger remainingReports) {
		
		if (remainingReports.decrementAndGet() > 0) {
			return;
		}
		
		CommandLineArgs reporterArgs = Activator.getDefault().getReporterAargs();
		
		final ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();
		
		// A null report list or a null JasperPrint shows an error and still closes the project and
		// workbench, so the command-line run ends in either case.
		GenerateProjectAction generateReportAction = new GenerateProjectAction(true);
		generateReportAction.run();
		ReportList reportList = generateReportAction.getReportList();
		if (reportList == null) {
			MessageUtils.showError(Messages.ApplicationWorkbenchAdvisor_1);
			// the job ends here too: a workbench left open would wait for no one
			projectModel.closeProject();
			PlatformUI.getWorkbench().close();
			return;
		} 
		
		JasperPrint jasperPrint = reportList.getJasperPrint();
		if (jasperPrint == null) {
			MessageUtils.showError(Messages.ApplicationWorkbenchAdvisor_2);
			projectModel.closeProject();
			PlatformUI.getWorkbench().close();
			return;
		}
		
		// Mode "P" in any letter case prints directly, with no print dialog (second argument
		// false), instead of writing a file.
		if ("P".equalsIgnoreCase(reporterArgs.getMode())) {  //$NON-NLS-1$
			try {
				JasperPrintManager.printReport(jasperPrint, false);
				s_log.info(NLS.bind("{0} was successfully printed", CommandLineArgs.reportType[reporterArgs.getReportElementType()])); //$NON-NLS-1$
	        } catch (JRException e) {
	        	s_log.error(Messages.PrintActionLightweight_8, e);
			}
		} else {
			String outputFormat = reporterArgs.getOutputFormat();
			// The runner accepts the name in any case; valueOf needs the constant's upper case.
			OutputFormat format = OutputFormat.valueOf(outputFormat.toUpperCase(Locale.ROOT));
			
			// RAW writes one CSV per interactive report to folder/project-report.csv. For example,
			// project Load with report Hits gives Load-Hits.csv.
			if (OutputFormat.RAW.equals(format)) {
				for (Report report: reportList.getReportList()) {
					
					if (!report.isInteractive()) {
						s_log.info("Skipping non-interactive report: " + report);
						continue;
					}
					// An empty data source makes the custom part reset, and the data source is
					// read again after the reset.
					if (report.getCustomReportPart().getDataSource().size() == 0) {
						report.resetCustomReportPart();
					}
					IDataSource dataSource = report.getCustomReportPart().getDataSource();
					String outputFile = reporterArgs.getOutputFolder()+File.separator
									+projectModel.getName()+"-"+report.getName()+".csv";
					s_log.info ("Exporting report to: " + outputFile);
					try {
						CSVFileWriter writer = new CSVFileWriter (new File(outputFile), false);
						writer.writeData(dataSource, report.getCustomReportPart().getCalculatedResults());
						writer.close();
					} catch (IOException e) {
						MessageUtils.showError("Error writing export file", e);		
					}	
				}
			} else if (OutputFormat.JUNIT.equals(format)) {
				// JUNIT collects every report into one XML file named after the project, in the
				// output folder.
				JUnitResultWriter junitWriter = new JUnitResultWriter(projectModel.getName());
				for (Report report: reportList.getReportList()) {
					
					if (!report.isInteractive()) {
						// A static report is included only when its return value reaches at least
						// INFO priority; the value is then mapped to a ValidationSeverity.
						int staticReportReturnValue = report.getStaticReturnValue();
						if (staticReportReturnValue >= ValidationSeverity.INFO.getPriority()) {
							junitWriter.addReport (report.getName(), ValidationSeverity.getById(staticReportReturnValue));
						} else {
							s_log.info("Skipping report with no return value: " + report);
						}
						continue;
					}
					
					// Interactive reports contribute their validation results, when they have any.
					ValidationResults validationResults = report.getCustomReportPart().getValidationResults();
					if(validationResults !=null) {
						s_log.info("Add report validations : " + report);
						junitWriter.addReport (report.getName(), validationResults);
					} else {
						s_log.info("No report validations : " + report);
					}
				}
				File outputFile = new File(reporterArgs.getOutputFolder(), projectModel.getName() + ".xml");
				try {
					junitWriter.save(outputFile);
					s_log.info("Exported to " + outputFile.getAbsolutePath());
				} catch (SaveException e) {
					MessageUtils.showError("Error writing export file " + outputFile, e);
				}
			} else {
				// Other formats use the format name exactly as given on the command line as the
				// file extension. For example, pdf gives Project.pdf.
				String outputFile = reporterArgs.getOutputFolder()+File.separator+projectModel.getName()+"."+outputFormat;
				PublishJasperReportAction publishJasperReportAction = new PublishJasperReportAction(jasperPrint, outputFile, format);
				try {
					publishJasperReportAction.exportToFile();
					s_log.info(NLS.bind("{0} was successfully published", CommandLineArgs.reportType[reporterArgs.getReportElementType()])); //$NON-NLS-1$
				} catch (ReportGenerationException e) {
					MessageUtils.showError(NLS.bind(Messages.CommandLineRunner_ErrorPublish, CommandLineArgs.reportType[reporterArgs.getReportElementType()]), e);
				}
			}
		}
		
		// Reached after every output branch, including after logged export errors.
		projectModel.closeProject();
		PlatformUI.getWorkbench().close();
	}
	
	public static void setSessionSelected(boolean isSessionSelected) {
		TemplateUtils.isSessionSelected = isSessionSelected;
	}
	
	/**
	 * return the last selected session or ask user to select a session if project is empty
	 * @return
	 */
	private static Session getLastSession(boolean isRegression) {
		Session session = null;
		AbstractSessionDialog dialog = null;
		ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();
		
		if ((projectModel.hasChildren()) || (isSessionSelected)) {
			if (isRegression) {
				session = ServiceLocator.getModelServiceProvider().getCurrentSession();
				if ((session!= null) && (session.hasAdditionalSessions())) {
					return session;
				}
				// Command-line runs cannot show a dialog, so the current session is returned as
				// is, which may be null or lack comparison sessions.
				if (Activator.getDefault().isCmdMode()) {
					s_log.warn("Missing additional session for comparison");
					return session;
				}
				dialog = new RegressionSessionDialog(Display.getCurrent().getActiveShell());
				// The existing main session is preset, so the user only has to add comparison
				// sessions.
				if (session != null) {
					dialog.setMainSession(session.getSessionData());
				}
			} else {
				SessionData lastSessionData = ServiceLocator.getModelServiceProvider().getMainSession();
				if (lastSessionData != null) {
					return new Session(lastSessionData);
				}
				dialog = new SessionWidgetDialog(Display.getCurrent().getActiveShell());
			}
		} else {
			if (isRegression) {
				dialog = new RegressionSessionDialog(Display.getCurrent().getActiveShell());	
			} else {
				dialog = new SessionWidgetDialog(Display.getCurrent().getActiveShell());
			}
		}

		
		
		// Every path that reaches here has set dialog, so it is not null.
		int open = dialog.open();
		if (open == Window.OK) {
			SessionData sessionData = dialog.getMainSession();
			// Confirming the dialog without a main session is treated like cancelling.
			if (sessionData == null) {
				return null;
			}
			session = new Session(sessionData);
			List<SessionData> sessions = dialog.getAdditionalSelectedSessions();
			if ((sessions!=null) && (!sessions.isEmpty())) {
				session.setAdditionalSessions(sessions);
			}
			// Stored as the current session and marked as chosen, so later calls reuse it without
			// asking again.
			ServiceLocator.getModelServiceProvider().setCurrentSession(session);
			isSessionSelected = true;
			return session;
		}
		return null;
	}
	
	/**
	 * resolve template to selected session and user interface preference.
	 * @param template
	 * @param session
	 * @param prompt
	 * @return
	 */
	public static boolean resolveTemplateToSession(Template template, Session session, boolean prompt) {
		
		// Time filter validation - test if value is within session's time range
		ParameterList parameterList = template.getParameterList();
		// Both trims default to 0 when the parameter is missing.
		final int fromStart = parameterList.getParamValue(Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name(), 0);
		final int fromEnd = parameterList.getParamValue(Constants.ReportParameterName.TIME_FILTER_FROM_END.name(), 0);
		// The two trims together must leave part of the session. For example, with a duration of
		// 600, trims of 400 and 250 (650 ≥ 600) reset both to "0". A duration of 0 or less skips
		// this check.
		int sessionDuration = session.getTimeRangeFilter().getSessinDuration();
		
		// check if time filter selection is valid
		if (((fromStart+fromEnd) >= sessionDuration) && (sessionDuration > 0)) {
			// reset the time filter from beginning and end
			Parameter fromStartParameter = parameterList.findParameter(Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name());
			if (fromStartParameter != null) {
				fromStartParameter.changeValue("0");
			}
			Parameter endStartParameter = parameterList.findParameter(Constants.ReportParameterName.TIME_FILTER_FROM_END.name());
			if (endStartParameter != null) {
				endStartParameter.setValue("0");
			}
			if (prompt) {
				MessageUtils.showWarning(Messages.TemplateUtils_0);
			}
		}
		
		StatisticDefinition statistic = null;
		try {
			// A database error returns false; by then the time filter may already have been reset.
			statistic = ServiceLocator.getDatabaseServiceProvider().getStatisticsForSession(session.getSessionData().getSessionId());
		} catch (SQLException e) {
			s_log.error("Database error getting statistics definition for session-id" + session.getSessionData().getSessionId(), e);
			if (prompt) {
				MessageUtils.showError(Messages.TemplateUtils_14);
			}
			return false;
		}
		
		ArrayList<MeasurementElement> notFoundList = new ArrayList<MeasurementElement>();
		ArrayList<MeasurementElement> measurementsList = template.getFilterList().getMeasurementsList();
		
		if ((measurementsList!=null) && (!measurementsList.isEmpty())) {
			// Measurements that the session's statistics do not contain are collected in
			// notFoundList.
			statistic.getMeasurementElements(measurementsList, notFoundList);

			if (!notFoundList.isEmpty()) {
				// we found filters with measurements that don't exists in the session found
				if (prompt) {
					MessageUtils.showWarning(Messages.TemplateUtils_15 + notFoundList);
				}
				//remove the unrelated filters and resolve
				template.getFilterList().removeFilters(notFoundList);
			}
		}
		
		// update UI to session's statistics definition (specially in interactive because of X-Axis selection)
		if (template.isInteractive()) {
			// CHECK xAxis selection
			MeasurementElement xAxisElement = template.getCustomMeasurements().getXAxisMeasurement();
			// Special measurements are not looked up in the session's statistics.
			if ((xAxisElement != null) && (!MeasurementElement.SPECIAL_MEASUREMENTS.contains(xAxisElement))) {
				ArrayList<MeasurementElement> newList = new ArrayList<MeasurementElement>();
				newList.add(xAxisElement);
				notFoundList.clear();
				statistic.getMeasurementElements(newList, notFoundList);

				// An unknown X axis falls back to time and returns false, so the correlation check
				// below is not run. This warning is shown even when prompt is false.
				if (!notFoundList.isEmpty()) {
					MessageUtils.showWarning(Messages.TemplateUtils_16);
					template.getCustomMeasurements().setxAxis(MeasurementElement.TIME_MEASUREMENT);
					return false;
				}
			}
			//check correlation measurement selection
			MeasurementElement correlationMeasurement = template.getCustomMeasurements().getCorrelationMeasurement();
			if (correlationMeasurement != null) {
				ArrayList<MeasurementElement> newList = new ArrayList<MeasurementElement>(1);
				newList.add(correlationMeasurement);
				notFoundList.clear();
				statistic.getMeasurementElements(newList, notFoundList);
				// A correlation measurement missing from the session is replaced by total load
				// size when the session has it, and cleared otherwise. The result is then false,
				// even though the template was adjusted.
				if (!notFoundList.isEmpty()) {
					newList.clear();
					notFoundList.clear();
					newList.add(MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT);
					statistic.getMeasurementElements(newList, notFoundList);
					String msg = Messages.TemplateUtils_1;
					if (notFoundList.isEmpty()) {
						msg += Messages.TemplateUtils_2;
						correlationMeasurement = MeasurementElement.TOTAL_LOADSIZE_MEASUREMENT;
						
					} else {
						msg += Messages.TemplateUtils_3;
						correlationMeasurement = null;
					}
					MessageUtils.showWarning(msg);
					template.getCustomMeasurements().setCorrelationMeasurement(correlationMeasurement);
					return false;
				}
				
			}
		}
		// True only when no time, filter or axis problem made the method return earlier.
		return true;
	}
	
	/**
	 * Time calculation split into seconds, minutes and hours
	 * @param timeInSeconds
	 * @return
	 */
	public static String calcTime(int timeInSeconds) {
		String leadingZeroHour = "";
		int hours = timeInSeconds / 3600;
		// Hours are padded to two digits only; 100 hours or more shows three digits, for example
		// 360000 gives "100:00:00".
		if(hours < 10){
			leadingZeroHour = "0";
		}
		timeInSeconds = timeInSeconds - (hours * 3600);
		
		int minutes = timeInSeconds / 60;
		String leadingZeroMin = COLON;
		if(minutes < 10){
			leadingZeroMin = COLON_ZERO;
		}
		timeInSeconds = timeInSeconds - (minutes * 60);
		
		int seconds = timeInSeconds;
		String leadingZeroSec = COLON;
		if(seconds < 10){
			leadingZeroSec = COLON_ZERO;
		}
		
		return String.format(FORMAT,
							leadingZeroHour, hours,
							leadingZeroMin, minutes,
							leadingZeroSec, seconds);
	}
	
}
