/*
 * Describes one measurement selection by agenda name, measurement name, statistics kind and an
 * optional session name, and can be bound to a Measurement node of the statistics tree through
 * resolveTo. Elements are read from and written to XML as "measurement" tags. The session
 * attribute is exchanged only after setSaveSesssion(true) has been called. Equality and hashing
 * use the four identifying names only, so hash lookups such as SPECIAL_MEASUREMENTS treat two
 * elements with the same names as one even when they are bound to different measurements. matches
 * tests an element against a MeasurementMatch whose non-null fields act as regular expressions.
 */
package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.session.SessionData;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MeasurementElement implements XmlSerializable {
	private String agendaName;
	private String measurementName;
	private StatisticsEnum statistics;
	/**
	 * Starts true, so a new element counts as checked until setCheck(false) is called; no other
	 * method in this class reads it.
	 */
	private boolean isCheck = true;
	/**
	 * Bound node of the statistics tree; it is null until resolved or set, and while it is null
	 * getId and getMeasurementId return -1 and getGroupName returns an empty string.
	 */
	private Measurement measurement;
	private boolean isDefault=false;
	private String sessionName;
	private String sessionPath;
	private int sessionIndex;
	/**
	 * Off by default; while false, serializeToXml does not write the session attribute and
	 * loadFromXml does not read it.
	 */
	private boolean isSaveSession;

    /**
     * Keys accepted by getAttribute, each with its own case there.
     */
    public enum Attributes {
        SESSION_NAME, AGENDA_NAME, UNIQUE_NAME, MEASUREMENT_NAME, SHORT_STRING, RPM_HOST
    }

	/**
	 * Every predefined element uses the agenda "Total", so toShortString leaves the agenda out for
	 * them; their measurement names all differ, which keeps them distinct under equals.
	 */
	public final static MeasurementElement PERCENTILE_MEASUREMENT = new MeasurementElement(
			"Total", "Percentile", StatisticsEnum.PERCENTILE);
	public final static MeasurementElement TOTAL_LOADSIZE_MEASUREMENT = new MeasurementElement(
			"Total", "Load Size", StatisticsEnum.CURR_SUM);
	public final static MeasurementElement TIME_MEASUREMENT = new MeasurementElement(
			"Total", "Time", StatisticsEnum.TIME);

	
	public final static MeasurementElement GROUP_BY_SERIES = new MeasurementElement("Total","Series Summary", StatisticsEnum.SUMMARY);
	public final static MeasurementElement GROUP_BY_CATEGORY = new MeasurementElement("Total","Category Summary", StatisticsEnum.SUMMARY);
	
	public final static MeasurementElement SESSION_OVER_MEASUREMENT = new MeasurementElement("Total","Session over measurement", StatisticsEnum.SUMMARY);
	public final static MeasurementElement MEASUREMENT_OVER_SESSION = new MeasurementElement("Total","Measurement over session", StatisticsEnum.SUMMARY);
	public final static MeasurementElement MEASUREMENT_OVER_SESSION_DESCENDING = new MeasurementElement("Total","Measurement over session descending", StatisticsEnum.SUMMARY);
	public final static MeasurementElement NAME_OVER_SESSION = new MeasurementElement("Total","matchName over session", StatisticsEnum.SUMMARY);
	public final static MeasurementElement SESSION_OVER_NAME = new MeasurementElement("Total","Session over matchName", StatisticsEnum.SUMMARY);
	
	/**
	 * Holds the ten predefined elements above; membership uses equals and hashCode, so any element
	 * with agenda "Total", one of these measurement names, a null session and the same statistics
	 * counts as a member.
	 */
	public final static Set<MeasurementElement> SPECIAL_MEASUREMENTS = new HashSet<MeasurementElement>();
	static {
		SPECIAL_MEASUREMENTS.add(PERCENTILE_MEASUREMENT);
		SPECIAL_MEASUREMENTS.add(TOTAL_LOADSIZE_MEASUREMENT);
		SPECIAL_MEASUREMENTS.add(TIME_MEASUREMENT);
		SPECIAL_MEASUREMENTS.add(GROUP_BY_SERIES);
		SPECIAL_MEASUREMENTS.add(GROUP_BY_CATEGORY);
		SPECIAL_MEASUREMENTS.add(SESSION_OVER_MEASUREMENT);
		SPECIAL_MEASUREMENTS.add(MEASUREMENT_OVER_SESSION);
		SPECIAL_MEASUREMENTS.add(MEASUREMENT_OVER_SESSION_DESCENDING);
		SPECIAL_MEASUREMENTS.add(NAME_OVER_SESSION);
		SPECIAL_MEASUREMENTS.add(SESSION_OVER_NAME);
	}

	/**
	 * matchName and uniqueName are set only by the five-argument constructor; isHidden is also set
	 * by the copy constructor and loadFromXml.
	 */
	private String matchName;
	private String uniqueName;
	private boolean isHidden;

    public MeasurementElement(String agendaName, String measurementName,
			StatisticsEnum statisticsType) {
		this.agendaName = agendaName;
		this.measurementName = measurementName;
		this.statistics = statisticsType;
	}

	/**
	 * Copies names, statistics, bound measurement and the default and hidden flags; session name,
	 * path and index, matchName, uniqueName, isCheck and isSaveSession take their defaults, so a
	 * copy of an element with a session name compares unequal to it.
	 */
	public MeasurementElement(MeasurementElement otherMeasurement) {
		this.agendaName = otherMeasurement.agendaName;
		this.measurementName = otherMeasurement.measurementName;
		this.statistics = otherMeasurement.statistics;
		this.measurement = otherMeasurement.measurement;
		this.isDefault = otherMeasurement.isDefault;
		this.isHidden = otherMeasurement.isHidden;
	}

    // Builds an element already resolved to the given measurement and statistics type.
    public MeasurementElement(Measurement measurement, StatisticsType statisticsType) {
        resolveTo(measurement, statisticsType);
    }

    /**
     * Resolves first through the two-argument constructor, then stores matchName, uniqueName and
     * the hidden flag, which only this constructor sets.
     */
    public MeasurementElement(Measurement measurement, StatisticsType statisticsType, String matchName, String uniqueName, boolean isHidden) {
        this(measurement, statisticsType);
        this.matchName = matchName;
        this.uniqueName = uniqueName;
        this.isHidden=isHidden;
    }



	/**
	 * Replaces the agenda and measurement names with the toString of the measurement's
	 * grandparent, cast to Generator, and of the measurement itself. The measurement therefore
	 * needs two parent levels, the upper one a Generator, or the cast or dereference throws.
	 * Statistics and isDefault come from the given StatisticsType.
	 */
	public void resolveTo(Measurement measurement, StatisticsType statisticsType) {
		Generator generator = ((Generator) measurement.getParent().getParent());

		this.measurement = measurement;
		this.agendaName = generator.toString();
		this.measurementName = measurement.toString();
		this.statistics = statisticsType.getStatisticsEnum();
		this.isDefault = statisticsType.isDefault();
	}

	public MeasurementElement() {
		;
	}

	/**
	 * Builds a session-bound element with statistics NO_DATA and a new Measurement built from
	 * minSeverity; sessionData must be non-null because its name and path are copied at once.
	 */
	public MeasurementElement(
			String agenda,
			String measurementName,
			Integer minSeverity,
			SessionData sessionData) {
		this.measurement=new Measurement(minSeverity);
		this.agendaName = agenda;
		this.measurementName = measurementName;
		this.statistics = StatisticsEnum.NO_DATA;
		setSesionData(sessionData);
	}

	public String getAgendaName(){
		return this.agendaName;
	}

	public String getMeasurementName(){
		return this.measurementName;
	}
	public StatisticsEnum getStatistics(){
		return this.statistics;
	}

	/**
	 * -1 is the unbound sentinel that isResolved tests for.
	 */
	public long getId() {
		if (measurement==null)
			return -1;
		return measurement.getId();
	}
	
	public int getMeasurementId() {
		if (measurement==null)
			return -1;
		return measurement.getMeasurementId();
	}
	
	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	
	public String getSessionName() {
		return sessionName;
	}

	public void setSessionName(String sessionName) {
		this.sessionName = sessionName;
	}

	public String getSessionPath() {
		return sessionPath;
	}

	public void setSessionPath(String sessionPath) {
		this.sessionPath = sessionPath;
	}

	public int getSessionIndex() {
		return sessionIndex;
	}

	public void setSessionIndex(int sessionIndex) {
		this.sessionIndex = sessionIndex;
	}
	
	/**
	 * Copies the name and path only; sessionIndex keeps its current value.
	 */
	public void setSesionData(SessionData sessionData){
		this.sessionName = sessionData.getName();
		this.sessionPath = sessionData.getPath();		
	}
	
	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	
	public boolean isHidden() {		
		return isHidden;
	}

	/**
	 * True only when a measurement is bound and its id is not -1; a bound measurement reporting -1
	 * also counts as unresolved.
	 */
	public boolean isResolved() {		
		if (getId()!=-1){
			return true;
		}
		return false;
	}

	/**
	 * statistics must be non-null here; the no-argument constructor leaves it null until
	 * setStatistics or loadFromXml sets it.
	 */
	@Override
	public String toString() {
		return agendaName + ", " + measurementName + ", "
				+ statistics.getNameAndScope();
	}

	

	
	/**
	 * Leaves out the agenda when it is "Total" and the statistics part when isDefault is true. For
	 * example, agenda "Total", name "Time" and isDefault false give "Time, " followed by the
	 * statistics short string, while agenda "G1", name "Hits" and isDefault true give "G1, Hits".
	 * agendaName must be non-null.
	 */
	public String toShortString() {
		StringBuilder sb = new StringBuilder();
		if (!agendaName.equals("Total")){
			sb.append(agendaName);
			sb.append(", ");
		}
		sb.append(measurementName);
		if (!isDefault){
			sb.append(", ");
			sb.append(statistics.toShortString());
		}

		return sb.toString();
	}

	/**
	 * Adds the session name after the short string when one is set, so "G1, Hits" with session
	 * "run2" becomes "G1, Hits, run2".
	 */
	public String getFullName(){
		StringBuilder sb = new StringBuilder();
		sb.append(toShortString());
		if (sessionName!=null){
			sb.append(", ");
			sb.append(sessionName);
		}
		return sb.toString();
	}
	
	public void setAgendaName(String agendaName) {
		this.agendaName = agendaName;
	}

	public void setMeasurementName(String measurementName) {
		this.measurementName = measurementName;
	}

	public void setStatistics(StatisticsEnum statisticsType) {
		this.statistics = statisticsType;
	}
	
	
	public void setMeasurement(Measurement measurement) {
		this.measurement = measurement;
	}
	
	public Measurement getMeasurement() {
		return measurement;
	}
	
	/**
	 * Gives the toString of the measurement's parent, or an empty string while unbound, so matches
	 * can test a group pattern without a null check.
	 */
	public String getGroupName() {
		if (measurement==null)
			return "";
		return measurement.getParent().toString();
	}

	@Override
	public void loadFromXml(Element measurementElement) {
		this.agendaName = measurementElement.getAttribute("agendaName");
		this.measurementName = measurementElement.getAttribute("measurementName");
		// A blank session attribute leaves sessionName unchanged rather than clearing it.
		if (isSaveSession){
			String sessionString = measurementElement.getAttribute("session");
			if(StringUtils.isNotBlank(sessionString)){
				this.sessionName = sessionString;
			}
		}
		this.statistics = StatisticsEnum.valueOf(measurementElement.getAttribute("statisticType"));
		this.isDefault = Boolean.valueOf(measurementElement.getAttribute("isDefault"));
		String hiddenString = measurementElement.getAttribute("hidden");
		if (!hiddenString.isEmpty()){
			this.isHidden = Boolean.parseBoolean(hiddenString);
		}
	}

	@Override
	public void serializeToXml(Element measurementsListElement, Document document) {
		Element measurementElement = document.createElement(getXmlTag());		
		measurementElement.setAttribute("agendaName", agendaName);
		measurementElement.setAttribute("measurementName", measurementName);
		if (isSaveSession && (sessionName != null)) {
			measurementElement.setAttribute("session", sessionName);
		}
		measurementElement.setAttribute("statisticType", statistics.name());
		measurementElement.setAttribute("isDefault", Boolean.toString(isDefault));
		if (isHidden)
			measurementElement.setAttribute("hidden",Boolean.TRUE.toString());
		measurementsListElement.appendChild(measurementElement);
	}

	/**
	 * Hashes exactly the four fields that equals compares, which keeps the two consistent for hash
	 * sets and maps.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((agendaName == null) ? 0 : agendaName.hashCode());
		result = prime * result
				+ ((measurementName == null) ? 0 : measurementName.hashCode());
		result = prime * result
				+ ((sessionName == null) ? 0 : sessionName.hashCode());
		result = prime * result
				+ ((statistics == null) ? 0 : statistics.hashCode());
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
		MeasurementElement other = (MeasurementElement) obj;
		if (agendaName == null) {
			if (other.agendaName != null)
				return false;
		} else if (!agendaName.equals(other.agendaName))
			return false;
		if (measurementName == null) {
			if (other.measurementName != null)
				return false;
		} else if (!measurementName.equals(other.measurementName))
			return false;
		if (sessionName == null) {
			if (other.sessionName != null)
				return false;
		} else if (!sessionName.equals(other.sessionName))
			return false;
		if (statistics == null) {
			if (other.statistics != null)
				return false;
		} else if (!statistics.equals(other.statistics))
			return false;
		return true;
	}

    /**
     * Delegates to the shared MeasurementAxisResolver instance.
     */
    public String getAxisName(){
        return MeasurementAxisResolver.getInstance().resolveAxis(this);
    }

	
	/**
	 * Each non-null name in the match must match the whole agenda, group or measurement name as a
	 * regular expression, and a non-null statistics must be equal; null fields impose nothing, so
	 * an empty match accepts every element. For example, agenda pattern "G.*" accepts "G1" but not
	 * "AG1". Agenda and measurement names must be non-null when their pattern is set.
	 */
	public boolean matches(MeasurementMatch measurementMatch){
		if ((measurementMatch.getAgendaName()!=null && !getAgendaName().matches(measurementMatch.getAgendaName())) ||
				(measurementMatch.getGroupName()!=null && !getGroupName().matches(measurementMatch.getGroupName())) ||
				(measurementMatch.getMeasurementName()!=null && !getMeasurementName().matches(measurementMatch.getMeasurementName())) ||
				(measurementMatch.getStatistics()!=null && !getStatistics().equals(measurementMatch.getStatistics()))){
			return false;	
		}
		return true;
	}

	public void setSaveSesssion(boolean isSaveSession) {
		this.isSaveSession=isSaveSession;
	}

	public String getMatchName() {
		return matchName;
	}

	public String getUniqueName() {
		return uniqueName;
	}

    /**
     * Returns the field picked by att, or a derived string for SHORT_STRING and RPM_HOST; the
     * plain fields may be null.
     */
    public String getAttribute(Attributes att) {
        switch (att) {
            case SESSION_NAME:
                return sessionName;
            case AGENDA_NAME:
                return agendaName;
            case UNIQUE_NAME:
                return uniqueName;
            case MEASUREMENT_NAME:
                return measurementName;
            case SHORT_STRING:
                return toShortString();
            case RPM_HOST:
                // The greedy group runs to the last "@", so "RPM_web01@x@y" gives "web01@x". A
                // name that does not start with "RPM_" or has no "@" after it gives null, and
                // measurementName must be non-null here.
                Pattern pattern=Pattern.compile("RPM_(.*)@.*");
                Matcher matcher = pattern.matcher(measurementName);
                if ((matcher.matches()) && (matcher.groupCount()>=1)){
                    return matcher.group(1);
                }
                return null;
        }
        // Reached only if the switch has no case for att; Java also needs a return or throw after
        // a switch over an enum.
        throw new IllegalArgumentException("Unsupported attribute type " + att.name());
    }

    @Override
    public String getCollectionXmlTag() {
        return "measurementList";
    }

    @Override
    public String getXmlTag() {
        return "measurement";
    }
}
