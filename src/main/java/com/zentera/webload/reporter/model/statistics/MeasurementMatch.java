/*
 * Holds optional criteria: agenda, group and measurement name patterns plus a statistics kind,
 * which MeasurementElement.matches tests elements against; a null criterion imposes nothing.
 * Instances are read from and written to XML as "measurementMatch" tags. An attribute is written
 * only for a non-null field and read only when non-empty, so null fields come back as null after a
 * round trip. The copy constructor copies every field.
 */
package com.zentera.webload.reporter.model.statistics;

import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MeasurementMatch implements XmlSerializable {
	/**
	 * Only loadFromXml and the copy constructor set it, and MeasurementElement.matches does not
	 * read it.
	 */
	private String matchName;
	private String agendaName;
	private String groupName;
	private String measurementName;
	private StatisticsEnum statistics;
	private boolean isHidden;
	
	public MeasurementMatch() {
		;
	}

	public MeasurementMatch(MeasurementMatch otherMeasurement) {
		matchName=otherMeasurement.matchName;
		agendaName=otherMeasurement.agendaName;
		groupName=otherMeasurement.groupName;
		measurementName=otherMeasurement.measurementName;
		statistics = otherMeasurement.statistics;
		isHidden = otherMeasurement.isHidden;
	}

	
	public String getMatchName() {
		return matchName;
	}

	public String getAgendaName() {
		return agendaName;
	}

	public void setAgendaName(String name) {
		this.agendaName = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getMeasurementName() {
		return measurementName;
	}
	public boolean hasMeasurementName() {
		if (measurementName!=null)
			return true;
		return false;
	}
	
	public StatisticsEnum getStatistics() {
		return statistics;
	}

	public boolean isHidden() {
		return isHidden;
	}
	
	@Override
	public void loadFromXml(Element matchElement) {
		String matchAtt=matchElement.getAttribute("matchName");
		if (matchAtt.length()>0){
			this.matchName = matchAtt;
		}
		String agendaRegExp=matchElement.getAttribute("agendaName");
		if (agendaRegExp.length()>0){
			this.agendaName=agendaRegExp;
		}
		String groupRegExp=matchElement.getAttribute("groupName");
		if (groupRegExp.length()>0){
			this.groupName=groupRegExp;
		}
		String measurementRegExp=matchElement.getAttribute("measurementName");
		if (measurementRegExp.length()>0){
			this.measurementName = measurementRegExp;
		}
		String statisticsType=matchElement.getAttribute("statisticType");
		if (statisticsType.length()>0){
			this.statistics = StatisticsEnum.valueOf(matchElement.getAttribute("statisticType"));
		}
		String hiddenString = matchElement.getAttribute("hidden");
		if (!hiddenString.isEmpty()){
			this.isHidden = Boolean.parseBoolean(hiddenString);
		}
	}
	
	@Override
	public void serializeToXml(Element measurementsListElement,	Document document) {			
		Element matchElement = document.createElement(getXmlTag());
		if (matchName!=null){		
			matchElement.setAttribute("matchName", this.matchName);
		}
		if (agendaName!=null){					
			matchElement.setAttribute("agendaName", this.agendaName);
		}
		if (groupName!=null){				
			matchElement.setAttribute("groupName", this.groupName);
		}
		if (measurementName!=null){				
			matchElement.setAttribute("measurementName", this.measurementName);
		}
		if (statistics!=null)			
			matchElement.setAttribute("statisticType", this.statistics.name());
		if (isHidden)
			matchElement.setAttribute("hidden",Boolean.TRUE.toString());
		measurementsListElement.appendChild(matchElement);
	}
	
	@Override
	public String toString() {
		return String.format("Match: %s. Agenda:%s, Group:%s, Name:%s,Type:%s", matchName,agendaName,groupName,measurementName,statistics);
	}

	@Override
	public String getCollectionXmlTag() {
		return "matchList";
	}

	@Override
	public String getXmlTag() {
		return "measurementMatch";
	}
}
