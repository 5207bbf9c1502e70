/*
 * Holds the options parsed from the command line and turns session arguments into database
 * sessions. A new instance starts in mode "O" with the default element type, and it copies the
 * output folder and format from the preference store when it is built. setMainSession must be
 * called before addSessions, which compares every name with the main session's name. A session
 * argument is resolved in one of three ways: by name lookup, by importing a file, or by numeric
 * id. An unresolved session always ends in SessionNotFoundException.
 */
package com.zentera.webload.reporter;

import com.zentera.webload.reporter.database.ImportAdapter;
import com.zentera.webload.reporter.model.exceptions.SessionNotFoundException;
import com.zentera.webload.reporter.model.session.Session;
import com.zentera.webload.reporter.model.session.SessionData;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class CommandLineArgs {
	
	/**
	 * TEMPLATE, REPORT and PORTFOLIO (0 to 2) are element types and also index reportType;
	 * SESSION_NAME, SESSION_FILE and SESSION_ID (3 to 5) tell how a session argument is read;
	 * DEFULT_OPEN (6) is the element type used when none is given.
	 */
	public static final int TEMPLATE = 0;
	public static final int REPORT = 1;
	public static final int PORTFOLIO = 2;
	public static final int SESSION_NAME = 3;
	public static final int SESSION_FILE = 4;
	public static final int SESSION_ID = 5;
	public static final int DEFULT_OPEN = 6;
	
	public static String[] reportType = {Messages.ObjectType_template, Messages.ObjectType_report, Messages.ObjectType_portfolio};
	
	/**
	 * Pairs a session argument with its kind, one of SESSION_NAME, SESSION_FILE or SESSION_ID.
	 */
	public class SessionsArgs {
		String name;
		int arg;
		
		public SessionsArgs(String name, int arg) {
			super();
			this.name = name;
			this.arg = arg;
		}
		
	}
	
	private String mode = "O";
	private String reportElementPath;
	private int reportElementType = CommandLineArgs.DEFULT_OPEN;
	/**
	 * These are read when the object is built, so the Activator and its preference store must
	 * already exist.
	 */
	private String outputFolder = Activator.getDefault().getPreferenceStore().getString("OUTPUT_PATH");
	private String outputFormat = Activator.getDefault().getPreferenceStore().getString("OUTPUT_FORMAT");
	private String reportName;
	private SessionsArgs mainSessionArgs;
	private ArrayList<SessionsArgs> additionalSessionArgs;


	CommandLineArgs(){}

	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getOutputFolder() {
		return outputFolder;
	}
	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}
	public String getOutputFormat() {
		return outputFormat;
	}
	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}
	
	public void setReportName(String portfolioName) {
		this.reportName = portfolioName;
	}

	public String getReportName() {
		return reportName;
	}

	public String getReportElementPath() {
		return reportElementPath;
	}
	
	/**
	 * Sets name and type of argument
	 * @param reportElementPath
	 * @param reportElementType
	 */
	public void setReportElement(String reportElementPath, int reportElementType) {
		this.reportElementPath = reportElementPath;
		this.reportElementType = reportElementType;
	}
	
	/**
	 * Returns the type of element defined in arguments
	 * @return the element type
	 */
	public int getReportElementType(){
		return reportElementType;
	}

	public void addSessions(String[] addSessions, int arg) {
		String[] sessions = addSessions;
		for (String string : sessions)
			if(!string.equals(mainSessionArgs.name)) {
				if(additionalSessionArgs == null)
					additionalSessionArgs = new ArrayList<SessionsArgs>();
				SessionsArgs sessionsArgs = new SessionsArgs(string, arg);
				additionalSessionArgs.add(sessionsArgs);
			}
	}

	public void setMainSession(String mainSession, int arg) {
		mainSessionArgs = new SessionsArgs(mainSession, arg);
	}
	
	public Session getSessionElement() throws SessionNotFoundException {
		
		// Returns null only when no main session was given; an unresolvable session makes
		// getSessionFromSessionName throw.
		if(mainSessionArgs == null)
			return null;

		SessionData sessionData = getSessionFromSessionName(mainSessionArgs);
		
		if(sessionData == null){
			return null;
		}

		Session mSession = new Session(sessionData);

		// Every additional argument is resolved in order, and the first one that fails makes this
		// whole call throw.
		if(additionalSessionArgs != null && !additionalSessionArgs.isEmpty()) {
			ArrayList<SessionData> argsSessions = new ArrayList<SessionData>();
			for (SessionsArgs additionalSessionsArg : additionalSessionArgs) {
				SessionData getSessionFromSessionName = getSessionFromSessionName(additionalSessionsArg);
				if(getSessionFromSessionName != null)
					argsSessions.add(getSessionFromSessionName);
			}
				
			mSession.setAdditionalSessions(argsSessions);
			return mSession;
		}
		else 
			return mSession;
	}
	
	public SessionData getSessionFromSessionName(SessionsArgs sessionsArgs) throws SessionNotFoundException {
		SessionData sessionData = null;
		
		// Name lookup asks the database with only the name set.
		if(sessionsArgs.arg == CommandLineArgs.SESSION_NAME)
			try {
				sessionData = ServiceLocator.getDatabaseServiceProvider().getDatabase().getSession(sessionsArgs.name, null, null);
			} catch (SQLException e) {
				throw new SessionNotFoundException(Messages.CommandLineArgs_DatabaseError, e);
			}
		else if(sessionsArgs.arg == CommandLineArgs.SESSION_FILE) {
			ImportAdapter importAdapter = new ImportAdapter(sessionsArgs.name);
			int result = 0;
			try  {
				// Runs the import synchronously. A negative result is an error code turned into a
				// message, and any other result is the new session's id.
				importAdapter.run(new NullProgressMonitor());
				result = importAdapter.getResult();
				if(result < 0)
					throw new SessionNotFoundException(ImportAdapter.resolveError(result));

				sessionData = ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(result);

			} catch (InvocationTargetException e) {
				throw new SessionNotFoundException(Messages.ImportAdapter_29, e);
			} catch (InterruptedException e) {
				throw new SessionNotFoundException(Messages.ImportAdapter_29, e);
			} catch (SQLException e) {
				throw new SessionNotFoundException(Messages.CommandLineArgs_DatabaseError + " id:" + result, e);
			}

		}
		else {
			try {
				// Any kind other than name or file counts as an id; for example, "42" is looked up
				// as id 42, while "abc" fails with the bad-integer message.
				int sessionId = Integer.parseInt(sessionsArgs.name);
				sessionData = ServiceLocator.getDatabaseServiceProvider().getDatabase().getSessionById(sessionId);
			} catch (SQLException e) {
				throw new SessionNotFoundException(Messages.CommandLineArgs_DatabaseError + sessionsArgs.name, e);
			} catch (NumberFormatException e) {
				throw new SessionNotFoundException(Messages.CommandLineArgs_BadIntegerFormat, e);
			}
		}
		// Every branch ends here, so a lookup that returns nothing is reported with the argument's
		// name.
		if(sessionData == null) {
			throw new SessionNotFoundException(NLS.bind(Messages.CommandLineArgs_SessionNotFound, sessionsArgs.name));
		}
		return sessionData;
	}

	public String getLsFile() {
		// only when a single session file was given
		if(mainSessionArgs != null && mainSessionArgs.arg == CommandLineArgs.SESSION_FILE
				&& additionalSessionArgs == null)
			return mainSessionArgs.name;
		else
			return null;
	}
}
