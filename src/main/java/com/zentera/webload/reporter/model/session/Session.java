/*
 * Ties one main SessionData to optional additional sessions, a list of agenda Generators and a
 * single FilterTimeRange whose duration spans the longest of those sessions. The session listens
 * to its filter and re-sends each filter event to its own listeners, so observers of the session
 * also learn about filter changes. It builds a comma-separated session-id list, picks the smallest
 * report resolution across all sessions, and reads and writes itself as a "session" XML element
 * holding sessionData, additional, agendas and timerange children. Equality and hashing use only
 * the main and additional sessions, not the agendas or the filter.
 */
package com.zentera.webload.reporter.model.session;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Session extends ChangeNotifier implements PropertyChangeListener {
	private Logger log = LoggerFactory.getLogger(this.getClass());
	private SessionData sessionData;
	private List<SessionData> additionalSessions;
	/**
	 * The value-based constructor replaces this instance, while the XML constructor keeps it and
	 * loads it from the timerange element.
	 */
	private FilterTimeRange timeRangeFilter = new FilterTimeRange();
	private List<Generator> agendas = new ArrayList<Generator>();

	
	public Session(SessionData sessionData) {
		this.sessionData = sessionData;
		timeRangeFilter = new FilterTimeRange();
		// The filter is sized from the main session before the session attaches itself as
		// listener.
		timeRangeFilter.setSessionTimes(sessionData.getStartTime().getTime(),
				sessionData.getEndTime().getTime());
		timeRangeFilter.addListener(this);
		// A new session starts with the single "Total" agenda that isDefaultAgenda recognises.
		Generator total = new Generator("Total");
		agendas.add(total);
	}

	/**
	 * additionalSessions stays null unless the element has an "additional" child, and the filter
	 * listener is only attached when a timerange element is present.
	 */
	public Session(Element sessionElement ) throws LoadException {		
		loadFromXml(sessionElement);		
	}

	public SessionData getSessionData() {
		return sessionData;
	}

	public boolean hasAdditionalSessions() {
		if (additionalSessions == null || additionalSessions.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public List<SessionData> getAdditionalSessions() {
		return additionalSessions;
	}

	/**
	 * Sets the additional sessions and extends the time filter duration to
	 * the longest of them
	 * 
	 * @param additionalSessions
	 */
	public void setAdditionalSessions(List<SessionData> additionalSessions) {
		// The caller's list is kept by reference, so later changes to it are seen here.
		this.additionalSessions = additionalSessions;
		int maxDuration = timeRangeFilter.getSessinDuration();
		for (SessionData sessionData : additionalSessions) {
			// Durations are whole seconds by integer division, the same way
			// FilterTimeRange.setSessionTimes computes them.
			Long longDuration = (sessionData.getEndTime().getTime() - sessionData
					.getStartTime().getTime()) / 1000;
			int sessionDuration = longDuration.intValue();
			if (maxDuration < sessionDuration) {
				maxDuration = sessionDuration;
			}
		}
		// The duration only ever grows: with a main session of 600 s and additional ones of 300 s
		// and 900 s the filter gets 900, and a cutLast at the old 600 follows to 900 while a
		// narrower one is kept.
		if (maxDuration > timeRangeFilter.getSessinDuration()) {
			timeRangeFilter.setSessionDuration(maxDuration);
		}
		// Fired after any filter resize, so listeners see the new duration.
		notifyChanged("AdditionalSessionChange", null, null);
	}

	/**
	 * Returns the smallest value among all sessions: main 10 with additional 5 and 20 gives 5.
	 */
	public int getReportResolution() {
		int mainResolution = sessionData.getReportResolution();
		if (hasAdditionalSessions()) {
			for (SessionData sessionData : additionalSessions) {
				int reportResolution = sessionData.getReportResolution();
				if (reportResolution < mainResolution) {
					mainResolution = reportResolution;
				}
			}			
			return mainResolution;
		} else {
			return mainResolution;
		}
	}

	/**
	 * The main session cannot be removed and yields false; any other session yields true even when
	 * it was not in the list, and no change event is fired.
	 */
	public boolean deleteSessionData(SessionData sessionData2Delete) {
		if (sessionData2Delete.equals(sessionData)) {
			return false;
		} else {
			if (hasAdditionalSessions()) {
				additionalSessions.remove(sessionData2Delete);
			}
			return true;
		}
	}

	public String getModelElementId() {		
		return "webload.reporter.model.Session";
	}

	/**
	 * For main id 12 and additional ids 15 and 17 this produces "12, 15, 17".
	 */
	public String getSessionListParameter() {
		StringBuilder result = new StringBuilder();
		result.append(sessionData.getSessionId());
		if (hasAdditionalSessions()) {
			for (SessionData s : additionalSessions) {
				result.append(", ");
				result.append(s.getSessionId());
			}
		}
		log.debug("Session list:"+result);
		return result.toString();
	}

	public List<Generator> getAgendas() {
		return agendas;
	}

	/**
	 * True only when the list holds exactly one agenda that equals a new Generator named "Total".
	 */
	public boolean isDefaultAgenda() {
		if(agendas.size()==1 && agendas.get(0).equals(new Generator("Total"))){
			return true;
		}
		return false;
	}

	public void addAgenda(Generator generator) {
		// Duplicates are allowed, and every call fires AgendasChange.
		agendas.add(generator);
		notifyChanged("AgendasChange", null, null);
	}

	public void removeAgenda(Generator generator) {
		agendas.remove(generator);
		notifyChanged("AgendasChange", null, null);
	}
	
	public FilterTimeRange getTimeRangeFilter() {
		return timeRangeFilter;
	}
	
	public String getCollectionXmlTag() {
		return null;
	}

	public String getXmlTag() {
		return "session";
	}

	public void loadFromXml(Element element) throws LoadException {
		if (element != null && element.getNodeName().equals(getXmlTag())) {
			// Descendants come back in document order, so the main sessionData must precede the
			// "additional" block, which is the order serializeToXml writes.
			NodeList elements = element.getElementsByTagName("sessionData");
			if (elements.getLength() == 0)
				throw new LoadException(Messages.Session_4);
			Element sessionDataElement = (Element) elements.item(0);
			try {
				sessionData = new SessionData(sessionDataElement);
			} catch (LoadException e) {
				MessageUtils.showWarning(Messages.Session_5, e);
				throw new LoadException(e);
			}
			NodeList additionalElements = element
					.getElementsByTagName("additional");
			// More than one "additional" element fails the load, while additional sessions that
			// cannot be resolved are gathered and reported in one warning instead.
			if (additionalElements.getLength() > 0) {
				if (additionalElements.getLength() != 1)
					throw new LoadException(Messages.Session_6);
				additionalSessions = new ArrayList<SessionData>();
				Element additionalElement = (Element) additionalElements
						.item(0);
				NodeList sessionElements = additionalElement
						.getElementsByTagName("sessionData");
				SessionData dataSession = null;
				List<String> unresolvedSessions = new ArrayList<String>();
				for (int i = 0; i < sessionElements.getLength(); i++) {
					try {
						dataSession = new SessionData(
								(Element) sessionElements.item(i));
						additionalSessions.add(dataSession);
					} catch (LoadException e) {
						unresolvedSessions.add(e.getMessage() + "\n");
					}
				}
				if (!unresolvedSessions.isEmpty()) {
					MessageUtils.showWarning(Messages.Session_5
							+ unresolvedSessions.toString());
					log.warn("Warning loading Session: " + " ("+ unresolvedSessions +")");
				}
			}
			NodeList agendasElements = element
					.getElementsByTagName("agendas");
			if (agendasElements.getLength() > 0) {
				if (agendasElements.getLength() != 1)
					throw new LoadException(Messages.Session_11);
				Element agendalElement = (Element) agendasElements.item(0);
				NodeList agendalElements = agendalElement.getElementsByTagName("agenda");
				// The list is cleared and refilled through addAgenda, which fires AgendasChange
				// per agenda; entries with an empty name are skipped.
				agendas.clear();
				for (int i = 0; i < agendalElements.getLength(); i++) {
					String agendaName = ((Element) agendalElements.item(i)).getAttribute("name");
					if (agendaName.length() > 0) {
						addAgenda(new Generator(agendaName));
					}
				}
			} else {
				// Without an agendas element the default "Total" agenda is used, as in the
				// value-based constructor.
				Generator total = new Generator("Total");
				agendas.add(total);
			}

			elements = element.getElementsByTagName(timeRangeFilter
					.getXmlTag());
			// Order matters: offsets are loaded first, then setSessionTimes turns a cutLast of 0
			// into the full duration and sets the active flag, then additional sessions may widen
			// the duration, and the listener is attached last so the session does not relay these
			// setup events. Without a timerange element the filter keeps a duration of 0 and no
			// listener.
			if (elements.getLength() == 1) {
				Element timeFilterElement = (Element) elements.item(0);
				timeRangeFilter
						.loadFromXml(timeFilterElement);
				timeRangeFilter.setSessionTimes(sessionData.getStartTime()
						.getTime(), sessionData.getEndTime().getTime());
				if (hasAdditionalSessions())
					setAdditionalSessions(additionalSessions);
				timeRangeFilter.addListener(this);
			}
		} else {
			throw new LoadException(Messages.Session_3);
		}
	}

	public void serializeToXml(Element parent, Document document) {
		if (document == null) {
			return;
		}
		Element sessionElement = document.createElement("session");
		// The main sessionData is written first, which loadFromXml relies on to find it as the
		// first sessionData descendant.
		sessionData.serializeToXml(sessionElement , document);
		if (hasAdditionalSessions()) {
			Element additionalElement = document.createElement("additional");
			for (SessionData session : additionalSessions) {
				session.serializeToXml(additionalElement , document);
			}
			sessionElement.appendChild(additionalElement);
		}
		if (!agendas.isEmpty() ) {
            Element agendasElement = document.createElement("agendas");
            for (Generator generator : agendas) {
                Element templateLinkElement = document.createElement("agenda");
                // Each agenda is stored by its toString text and read back from the "name"
                // attribute.
                templateLinkElement.setAttribute("name", generator.toString());
                agendasElement.appendChild(templateLinkElement);
            }
            sessionElement.appendChild(agendasElement);
        }
		timeRangeFilter.serializeToXml(sessionElement , document);
		if (parent != null) {
			parent.appendChild(sessionElement);
		} else {
			// Without a parent the element is only adopted into the document, not attached to any
			// node.
			document.adoptNode(sessionElement);
		}
	}

	// Implementation of the PropertyChangeListener interface
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		// The event is forwarded unchanged, so its source is still the filter.
		notifyChanged(arg0);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, keeping the two consistent.
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((additionalSessions == null) ? 0 : additionalSessions
						.hashCode());
		result = prime * result
				+ ((sessionData == null) ? 0 : sessionData.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Session other = (Session) obj;
		if (additionalSessions == null) {
			if (other.additionalSessions != null)
				return false;
		} else if (!additionalSessions.equals(other.additionalSessions))
			return false;
		if (sessionData == null) {
			if (other.sessionData != null)
				return false;
		} else if (!sessionData.equals(other.sessionData))
			return false;
		return true;
	}
	@Override
	public String toString(){
		return "Session : " + sessionData;		
	}		
}
