/*
 * Holds SQL text as constants for reading and deleting SessionData rows and reading session
 * statistics tables. Callers bind each "?" parameter in the order it appears, and
 * SELECT_MaxLoadSize must first have its "%s" filled in, as by String.format.
 */
package com.zentera.webload.reporter.common;

public class SQLQueries {
	/**
	 * Has no WHERE clause, so it returns every session; the string ends in a space so a clause can
	 * be appended.
	 */
	public static final String SQL_SELECT_SESSION = "SELECT sd.SessionID, sd.Name " //$NON-NLS-1$
	        + ", sd.path, sd.StartTime, sd.TerminateTime " //$NON-NLS-1$
	        + ", sd.reportresolution, sd.ReturnCode FROM SessionData sd "; //$NON-NLS-1$

	/**
	 * Binds three parameters in order: Name, StartTime, TerminateTime.
	 */
	public static final String SQL_GET_SESSION = "SELECT sd.SessionID, sd.Name, " //$NON-NLS-1$
	        + "sd.path, sd.StartTime, sd.TerminateTime , sd.reportresolution " //$NON-NLS-1$
	        + "FROM SessionData sd WHERE sd.Name = ? AND sd.StartTime = ? AND sd.TerminateTime = ?"; //$NON-NLS-1$

	public static final String SQL_NAME_SESSION = "SELECT sd.SessionID, sd.Name " //$NON-NLS-1$
	        + ", sd.path, sd.StartTime, sd.TerminateTime " //$NON-NLS-1$
	        + ", sd.reportresolution FROM SessionData sd WHERE sd.Name = ?"; //$NON-NLS-1$

	public static final String DELETE_SESSION = "DELETE FROM SessionData WHERE SessionID = ?"; //$NON-NLS-1$

	public static final String SELECT_sessionstatdef = "select  sf.generatorname ," //$NON-NLS-1$
	        + "sf.measurementid , sf.measurementname"
	        + ", sf.measurementtype ,sf.id"
	        + " from sessionstatdef sf where sessionid = ?"
	        + " order by sf.generatorname , sf.measurementname"; //$NON-NLS-1$

	/**
	 * The "%s" takes a comma-separated id list, for example "4,7" giving IN (4,7).
	 */
	public static final String SELECT_MaxLoadSize = "SELECT max(loadsize) FROM sessionstatdata sd " //$NON-NLS-1$
	        + "WHERE sd.id IN (%s)";  //$NON-NLS-1$

	public static final String SELECT_minSeverty = "SELECT sd.goals, sd.aicustom1" //$NON-NLS-1$
			+ " FROM SessionData sd WHERE sd.sessionid = ?";   //$NON-NLS-1$
}
