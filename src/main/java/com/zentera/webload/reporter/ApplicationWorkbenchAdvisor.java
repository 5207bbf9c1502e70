/*
 * Drives the application's startup and shutdown. preStartup configures the galleries and starts
 * the services. postStartup shows the analytics perspective, then applies any parsed command-line
 * arguments: it imports a session file, or opens a report, template, portfolio or the default
 * portfolio. Outside command mode it then shows the welcome dialog, runs the periodic cleanup of
 * old sessions and switches messages to UI mode. Every step reads the Activator's preference store
 * and the model held by ServiceLocator. preShutdown stops the services and can veto the shutdown,
 * and initialize enables save/restore and adds three user key bindings.
 */
package com.zentera.webload.reporter;

import com.zentera.webload.reporter.database.ImportMeasurementJob;
import com.zentera.webload.reporter.database.SearchCriteria;
import com.zentera.webload.reporter.model.exceptions.GalleryException;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.gallery.Portfolio;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.gallery.TemplateGallery;
import com.zentera.webload.reporter.model.report.ProjectReport;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.ui.actions.intro.LinkToTutorial;
import com.zentera.webload.reporter.ui.actions.session.DeleteSessionAction;
import com.zentera.webload.reporter.ui.actions.session.ImportSessionAction;
import com.zentera.webload.reporter.ui.actions.session.SelectSessionAction;
import com.zentera.webload.reporter.utils.MessageUtils;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.bindings.keys.KeyBinding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.keys.IBindingService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This workbench advisor creates the window advisor and handles
 * the application's startup and shutdown.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {
	
    private Logger log = LoggerFactory.getLogger(ApplicationWorkbenchAdvisor.class);

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
    		IWorkbenchWindowConfigurer configurer) {
    		 
	        // Every workbench window gets its own advisor, which sets up the window's action bars,
	        // drag and drop and layout.
	        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    public String getInitialWindowPerspectiveId() {
        // No initial perspective is named here; postStartup shows the analytics perspective
        // explicitly instead.
        return null;
    }
    
    /**
     * Configure galleries and start the services. 
     */
    public void preStartup() {
    	log.debug("Start preStartup");
    	super.preStartup();
    	
    	Configurator.configureGalleries();
    	ServiceLocator.start();
    	
    	log.debug("End preStartup");
    }
   
	public void postStartup() {
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		try {
			// A failure here is only logged, so command-line handling and the welcome dialog still
			// run.
			workbench.showPerspective("perspectives.AnalitycsPerspective", workbench.getActiveWorkbenchWindow()); //$NON-NLS-1$
		} catch (WorkbenchException e) {
			log.error("could not set perspective, continuing.", e);
		}
		
		// Command-line handling runs only when the Activator holds parsed arguments; it comes
		// before the welcome dialog, so the requested element is already open when the dialog
		// appears.
		CommandLineArgs reporterAargs = Activator.getDefault().getReporterAargs();
		if(reporterAargs != null)
			handleCommandLine(reporterAargs, workbench);

		//Intro screen
		if (!Activator.getDefault().isCmdMode())
			openWelcomeDialog();
		
		// set ExceptionRegistry output with ui mode, for delayed messages support (command mode
		// keeps its messages on the console: a dialog there would wait for no one)
		if (!Activator.getDefault().isCmdMode())
			MessageUtils.setMessagingStatus(MessageUtils.MessagingMode.UI, null,
					Messages.ExceptionRegistry_StartupIssues);

		log.debug("End postStartup");
    }
	
	/**
	 * Shows a welcome dialog to the user unless the user specified not to
	 * (through "Don't show again" flag). Additionally performs application
	 * maintenance by offering to delete sessions older than 180 days.
	 * Maintenance performed every 5 startup. (zero means no maintenance)
	 */
	private void openWelcomeDialog()
	{
        // Both dialogs below need the active window's shell, so nothing is done when the workbench
        // is not running.
        if (!PlatformUI.isWorkbenchRunning())
        	return;
        
		boolean showIntro = Activator.getDefault().getPreferenceStore().getBoolean("PREFERENCE_OPEN_INTRO");
		
		
		if (showIntro) {
			String[] dialogButtonLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
			MessageDialogWithToggle dialog = new MessageDialogWithToggle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					Messages.ApplicationWorkbenchAdvisor_0, null, Messages.ApplicationWorkbenchAdvisor_3, 0, dialogButtonLabels, 0,
					Messages.ApplicationWorkbenchAdvisor_4, true);
			// The Yes label is given id IDialogConstants.YES_ID, which is 2, so this branch runs
			// only when the user pressed Yes.
			if (dialog.open() == 2) 
			{
				LinkToTutorial linkToTutorial = new LinkToTutorial();
				linkToTutorial.run(null);
			}
		
			// A checked toggle stores false, so later startups skip the welcome dialog; the
			// maintenance check below runs either way.
			if(dialog.getToggleState())
				Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_OPEN_INTRO", false);
		
		}
		
		// The preference is a startup counter; a value of zero or below turns the cleanup off for
		// good, because nothing below raises it again.
		int maintenance = Activator.getDefault().getPreferenceStore().getInt("PREFERENCE_MAINTENANCE");
		if(maintenance <= 0)
			return;		
		//performing sessions appliction maintenance 
		Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_MAINTENANCE", ++maintenance);
		// The counter is stored before this test, so it advances on every startup; for example, a
		// stored 4 becomes 5 and the cleanup runs, while a stored 5 becomes 6 and the method
		// returns.
		if((maintenance % 5) != 0)
			return;
		
    	// The cutoff is the current time minus 180 calendar days, kept at the same time of day.
    	Date toDate = new Date();
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(toDate);
    	calendar.add(Calendar.DATE, -180);

    	Date fromDate = calendar.getTime();
    	
    	SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	// The cutoff goes to the database as a "yyyy-MM-dd HH:mm:ss" string in the third
    	// criterion; the first two criteria are left null.
    	SearchCriteria oldCriteria = new SearchCriteria(null, null, simpleFormat.format(fromDate));
    	List<SessionData> oldsessions = null;
		try {
			oldsessions = ServiceLocator.getDatabaseServiceProvider().getDatabase().findSessions(oldCriteria);
		} catch (SQLException e) {
			// The counter has already been advanced, so a database error skips this round and the
			// next try comes five startups later.
			MessageUtils.showError(Messages.SessionSelectionDialog_Database_error, e);
			return;
		}
		if(!oldsessions.isEmpty()){
			String[] dialogButtonLabels = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
			MessageDialogWithToggle dialog = new MessageDialogWithToggle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					Messages.ApplicationWorkbenchAdvisor_5, null, Messages.ApplicationWorkbenchAdvisor_6, 0, dialogButtonLabels, 0,
					Messages.ApplicationWorkbenchAdvisor_4, false);
			// On Yes the sessions that were found are handed to the delete action as a single
			// batch; on No they stay untouched.
			if (dialog.open() == 2) 
			{
				DeleteSessionAction deleteSessionAction = new DeleteSessionAction();
				deleteSessionAction.setDeleteMaintenance(oldsessions);
				deleteSessionAction.run();
			}
		
			// A checked toggle stores 0, which turns the cleanup off permanently through the check
			// on the counter above.
			if(dialog.getToggleState())
				Activator.getDefault().getPreferenceStore().setValue("PREFERENCE_MAINTENANCE", 0);
		}
		
	}

	/**
	 * Handles command line args for Open and Print mode.
	 * If needed - reads template/report/portfolio from disk and data from db, and
	 * acts according to mode. 
	 * Any error is shown to the user; in print mode the workbench is then closed.
	 */
	private void handleCommandLine(CommandLineArgs reporterAargs, IWorkbench workbench) {
		
		String mode = reporterAargs.getMode();
		
		log.debug("Start postStartup in mode : " + mode);
		// The shared project model is renamed first, before any report is loaded into it.
		ProjectReport projectModel = ServiceLocator.getModelServiceProvider().getProjectModel();
		
		// set report name
		if (reporterAargs.getReportName() != null) 
			projectModel.setName(reporterAargs.getReportName(), false);
		
		try{
			// A session file is honoured only in non-print modes with the default element type.
			// For example, mode "O" with a single session file opens the import dialog, but mode
			// "P" goes straight to session and element handling.
			if (!"P".equalsIgnoreCase(mode) 
				&& !"U".equalsIgnoreCase(mode)
				&& reporterAargs.getReportElementType() == CommandLineArgs.DEFULT_OPEN) // make sure ls file only in open-default
			{
				// got .ls - open import sessions dialog
				String lsFile = reporterAargs.getLsFile();
				if(lsFile != null)
				{
					ImportSessionAction action = new ImportSessionAction(lsFile);
					action.run();				
					// Returning here skips both the session setup and the element switch, so the
					// import dialog is the only thing opened.
					return;
				}
			} 
			
			// session in ws - set as current of main session
			Session sessionElement = reporterAargs.getSessionElement();
			// A session with additional sessions is set as the current session as a whole; a lone
			// session only sets its data as the main session. Either way, templates are then told
			// that a session is selected.
			if (sessionElement != null) {
				if (sessionElement.hasAdditionalSessions())
					ServiceLocator.getModelServiceProvider().setCurrentSession(sessionElement);
				else
					ServiceLocator.getModelServiceProvider().setMainSession(sessionElement.getSessionData());
				TemplateUtils.setSessionSelected(true);
			}
			
			switch (reporterAargs.getReportElementType()){
			case CommandLineArgs.REPORT:
				openReport(reporterAargs, projectModel);
				// the report's editors are open: publish or print them once the measurements they
				// import (their agendas') are in (templates and portfolios get there through
				// TemplateUtils' open queue)
				if (Activator.getDefault().isCmdMode()) {
					// Blocks until every job in the ImportMeasurementJob family has finished, so
					// the report's imported measurements are present before it is published or
					// printed.
					Job.getJobManager().join(ImportMeasurementJob.class, null);
					TemplateUtils.handleCmdMode(new AtomicInteger(1));
				}
				break;
			case CommandLineArgs.TEMPLATE:
				openTemplate(reporterAargs);
				break;
			case CommandLineArgs.PORTFOLIO:
				openPortfolio(reporterAargs);
				break;
			case CommandLineArgs.DEFULT_OPEN:
				openDefault(reporterAargs);
				break;
			default:
				// Any other type only logs an error; nothing is opened.
				log.error("Unrecognized reportElementType, using open-default");
				break;
			}
		} catch (Exception e) {
			// Every failure, including session lookup errors and a null element path rejected by
			// the File constructor, lands here. In print modes "P" and "U" the workbench is
			// closed, because no user is waiting for it.
			MessageUtils.showError(Messages.ApplicationWorkbenchAdvisor_BadArguments, e);
			// if in print mode close
			if("P".equalsIgnoreCase(mode)||"U".equalsIgnoreCase(mode))
				workbench.close();
		}

	}


	private void openDefault(CommandLineArgs reporterAargs) throws GalleryException {

		// close intro if it's open
		IIntroManager manager = PlatformUI.getWorkbench().getIntroManager(); 

		// The intro is closed before the portfolio or the session selection is opened.
		manager.closeIntro(manager.getIntro());

		String portfolioName = Activator.getDefault().getPreferenceStore().getString("DEFAULT_PORTFOLIO");


		// The "none" choice is compared with the localized label, so the stored preference must
		// hold that same text.
		if(Messages.ReporterPreferencePage_UsePortfolioNone.equals(portfolioName)){
			log.info("PreferencePage Option :Use Portfolio None. Not open portfolio for this session.");
			
			// Open select session/tree if there isn't a report currently loaded
			if (!ServiceLocator.getModelServiceProvider().getProjectModel().hasChildren()) {
				// The session selection opens only when the project model has no children, so a
				// report already loaded from the command line is kept.
				SelectSessionAction selectSessionAction = new SelectSessionAction();
				selectSessionAction.run(null);
			}
			
		} else {
			
			// The preference value becomes the element path, and openPortfolio wraps it in a File
			// to look it up in the gallery.
			reporterAargs.setReportElement(portfolioName, CommandLineArgs.PORTFOLIO);
			openPortfolio(reporterAargs);
		}
	}

	private void openPortfolio(CommandLineArgs reporterAargs) throws GalleryException {
		// The File constructor throws NullPointerException on a null path, so that case reaches
		// handleCommandLine's catch instead of the check below.
		File portfolioPath = new File(reporterAargs.getReportElementPath());
		if(portfolioPath == null)
			throw new GalleryException("Portfolio path not specified");

		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		if(gallery == null)
			throw new GalleryException(Messages.ApplicationWorkbenchAdvisor_GalleryNotFound);
		Portfolio portfolio = (Portfolio) gallery.getGalleryElementByDirPath(portfolioPath, Portfolio.class);
		// A portfolio missing from the gallery is only logged, so startup carries on without an
		// editor and without an error dialog.
		if(portfolio == null)
		{
			log.warn(NLS.bind("Could not find portfolio {0}, skipping...", portfolioPath));
		}
		else
			TemplateUtils.openReportEditor(portfolio, Messages.TemplateUtils_11);
	}

	private void openReport(CommandLineArgs reporterAargs, ProjectReport projectModel) throws LoadException {
		// report exists - load to ws
		String reportFilePath = reporterAargs.getReportElementPath();
		// The path must name an existing regular file; a directory or a missing file raises
		// LoadException with usage help.
		if(reportFilePath == null)
			throw new LoadException("Report path not specified");

		File reporFile = new File(reportFilePath);
		if(!reporFile.isFile()){
			throw new LoadException("Report file not found.\n" +
					"Make sure you provide a full, quoted .report file name.\nFor example : -r \"C:\\My Reports\\a.report\"");
		}
		
		// Loads the file into the shared project model, so the switch in handleCommandLine can
		// publish its editors in command mode.
		projectModel.openProject(reporFile, true);
		log.info("Report loaded successfully");			
	}
	private void openTemplate(CommandLineArgs reporterAargs) throws GalleryException {
		
		File templatePath = new File(reporterAargs.getReportElementPath());
		
		if(templatePath == null)
			throw new GalleryException(Messages.ApplicationWorkbenchAdvisor_TemplatePathNotSpecified);
		
		TemplateGallery gallery = ServiceLocator.getModelServiceProvider().getGallery();
		if(gallery == null)
			throw new GalleryException(Messages.ApplicationWorkbenchAdvisor_GalleryNotFound);
		
		// The template is looked up by directory path, in the same way as portfolios, and is
		// passed on to the editor even when the lookup finds nothing.
		Template template = (Template) gallery.getGalleryElementByDirPath(templatePath, Template.class);
		
		TemplateUtils.openReportEditor(template);
	}


	public boolean preShutdown() {
        // Starts as true, so an exception thrown while stopping the services is only logged and
        // does not veto the shutdown.
        boolean projectStop = true;
	    try {
	    	projectStop = ServiceLocator.stop();
	    }
	    catch (Exception e) {
	    	log.error("Could not stop Service Locator");
	    }
        // The || short-circuits, so super.preShutdown runs only when the services stopped; either
        // one returning false keeps the workbench open.
        if(!projectStop || !super.preShutdown())
        	return false;
        else
        	return true;	
    }
    
    
    public void eventLoopException(Throwable exception) 
    {
    	// The base handler runs first, and then the user sees a dialog whose message depends on
    	// whether memory ran out.
    	super.eventLoopException(exception);
    	if(exception instanceof OutOfMemoryError)
    	{
    		MessageUtils.showError(Messages.ApplicationWorkbenchAdvisor_outOfMemory, exception);
    	}else
    		MessageUtils.showError(Messages.UnexpectedError_message, exception);
    }
	
	public void initialize(IWorkbenchConfigurer configurer) {

		// The workbench saves its window and editor layout on exit and restores it on the next
		// start.
		configurer.setSaveAndRestore(true);
		
		// add this to handle cyclic key bindings
		BindingService bindingService = (BindingService) PlatformUI.getWorkbench().getService(IBindingService.class);
		// The service is cast to the internal BindingService class because addBinding is not part
		// of IBindingService.
		if(bindingService != null){
			
			try {
			
				KeySequence ALT_SHIFT_Q_Sequence = KeySequence.getInstance("ALT+SHIFT+Q Q");
				KeySequence ALT_SHIFT_X_Sequence = KeySequence.getInstance("ALT+SHIFT+Q X");
				KeySequence ALT_SHIFT_O_Sequence = KeySequence.getInstance("ALT+SHIFT+Q O");
				String contexts = "org.eclipse.ui.contexts.window";
				
				// Each binding is a two-stroke sequence, ALT+SHIFT+Q followed by Q, X or O, with a
				// null command. It is registered as a user binding for the active scheme in the
				// window context, which unbinds that sequence there.
				KeyBinding ALT_SHIFT_Q_Binding = new KeyBinding(ALT_SHIFT_Q_Sequence, null
				 		, bindingService.getActiveScheme().getId(), contexts, null, null, null, KeyBinding.USER);
				bindingService.addBinding(ALT_SHIFT_Q_Binding);
				
				KeyBinding ALT_SHIFT_X_Binding = new KeyBinding(ALT_SHIFT_X_Sequence, null
				 		, bindingService.getActiveScheme().getId(), contexts, null, null, null, KeyBinding.USER);
				bindingService.addBinding(ALT_SHIFT_X_Binding);

				KeyBinding ALT_SHIFT_O_Binding = new KeyBinding(ALT_SHIFT_O_Sequence, null
				 		, bindingService.getActiveScheme().getId(), contexts, null, null, null, KeyBinding.USER);
				bindingService.addBinding(ALT_SHIFT_O_Binding);

			} catch (ParseException | NullPointerException e) {
				// A bad sequence string only prints the trace; bindings added before it stay in
				// place. Current workbenches refuse a binding with no command (NullPointerException).
				e.printStackTrace();
			}

		}

	}    
}
