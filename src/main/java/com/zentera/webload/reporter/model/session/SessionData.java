/*
 * Holds one test session as an immutable record: id, name, path, report resolution and start and
 * end timestamps. It is built either directly from values or from a "sessionData" XML element,
 * where only the name and times are stored and the id, path and resolution are looked up through
 * the database service. Identity is the session id alone, so two instances with the same id are
 * equal whatever their other fields.
 */
package com.zentera.webload.reporter.model.session;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.IHistorical;
import com.zentera.webload.reporter.services.ServiceLocator;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.osgi.util.NLS;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents Webload test session.
 * It's also used by the database layer as a DTO.
 */
public final class SessionData implements IHistorical {	
	
	private final int  sessionId;
	private final String name;
	private final int reportResolution;	
	private final Timestamp startTime;
	private final Timestamp endTime;
	private final String path;

	
	public SessionData (final int aId,final String aName,final String aPath,
						final Timestamp aStartTime,final Timestamp aEndTime,int aResolution){
		this.sessionId = aId;
		this.name = aName;
		this.path = aPath;
		// A missing start or end is replaced by a zero-millisecond timestamp with a warning, so
		// the time getters never return null and duration arithmetic can still run.
		if (aStartTime==null){
			LoggerFactory.getLogger(getClass()).warn("Session {} : {} does not have a start-time", aId, aName);
			this.startTime = new Timestamp(0);
		}
		else{
			this.startTime = aStartTime;
		}
		if (aEndTime==null){
			LoggerFactory.getLogger(getClass()).warn("Session {} : {} does not have an end-time", aId, aName);
			this.endTime = new Timestamp(0);
		}
		else{
			this.endTime = aEndTime;
		}
		this.reportResolution = aResolution;
	}
	/**
	 * @return int value of report resolution
	 */
	public int getReportResolution() {
		return reportResolution;
	}
	/**
	 * @return int value of Session ID
	 */
	public int getSessionId() {
		return sessionId;
	}
	/**
	 * @return String value of session name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return String value of session path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return test session start time
	 */
	public Timestamp getStartTime() {
		return startTime;
	}

	/**
	 * @return test session end time
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	public String getStartTimeString() {
		// A new short-date, medium-time formatter in the default locale is created per call.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM).format(startTime);
	}

	public String getEndTimeString() {
		return DateFormat.getDateTimeInstance(DateFormat.SHORT,
				DateFormat.MEDIUM).format(endTime);
	}

	// Serialisation methods
	public String getXmlTag() {		
		return "sessionData";
	}
	
	/**
	 * Creates SessionData from the given XML element, resolving it against the
	 * database
	 * @param element
	 * @throws LoadException
	 */
	 public SessionData (Element element) throws LoadException {
			// The name must be non-blank, and start and end must parse with Timestamp.valueOf,
			// whose format matches Timestamp.toString as written by serializeToXml; a missing
			// attribute gives an empty string, which fails parsing and becomes a LoadException.
			if (element == null || !element.getNodeName().equals(getXmlTag()))
				throw new LoadException(Messages.SessionData_0);
			name = element.getAttribute("name");			
			if (StringUtils.isBlank(name))
				throw new LoadException(Messages.SessionData_1);
			try {
				startTime = Timestamp.valueOf(element.getAttribute("start"));
			} catch (IllegalArgumentException e) {			
				throw new LoadException(Messages.SessionData_4);
				
			}
			try {
				endTime = Timestamp.valueOf(element.getAttribute("end"));
			} catch (IllegalArgumentException e) {
				throw new LoadException(Messages.SessionData_4);
				
			}
			SessionData sessionData ;
			try {
				// The session is first looked up by name and exact times, and if that finds
				// nothing, by name alone, e.g. when the stored times no longer match; either way
				// the times from the XML are kept.
				sessionData =  ServiceLocator.getDatabaseServiceProvider().getDatabase().getSession(name, startTime, endTime);
			} catch (SQLException e) {
				throw new LoadException(Messages.SessionData_5 + name,e);				
			}
			if (sessionData == null) {
				try {
					sessionData = ServiceLocator.getDatabaseServiceProvider().getDatabase().getSession(name, null, null);
				} catch (SQLException e) {
					throw new LoadException(Messages.SessionData_5 + name,e);
				}
				if (sessionData == null){
					throw new LoadException(NLS.bind(Messages.SessionData_6,name)); 
				}
			}
			// Id, path and resolution come from the database record, not from the XML.
			sessionId = sessionData.getSessionId();
			path = sessionData.getPath();					
			reportResolution = sessionData.getReportResolution();
	}
	
	@Override
	public void serializeToXml(Element parent, Document document) {
		if (document == null) {
			return;
		}
		Element sessionElement = document.createElement(getXmlTag());
		sessionElement.setAttribute("name", getName());
		sessionElement.setAttribute("start", startTime.toString());			
		sessionElement.setAttribute("end", endTime.toString());
		if (parent != null) {
			parent.appendChild(sessionElement);
		} else {
			document.adoptNode(sessionElement);
		}
	}
	
	@Override
	public String toString() {
		// The text is built from localized message fragments around the name and the formatted
		// start and end times.
		StringBuilder builder = new StringBuilder(Messages.SessionData_7);
		builder.append(name);
		builder.append(Messages.SessionData_8);
		builder.append(getStartTimeString());
		builder.append(Messages.SessionData_9);
		builder.append(getEndTimeString());		
		return builder.toString();
	}
	
	@Override
	public int hashCode() {		
		// The id is the hash because equals compares ids only.
		return sessionId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SessionData other = (SessionData) obj;
		if (sessionId != other.sessionId)
			return false;		
		
		return true;
	}


}
