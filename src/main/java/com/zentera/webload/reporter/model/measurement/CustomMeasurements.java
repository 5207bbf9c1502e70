/*
 * Holds a template's chosen measurements together with the match list, rules and calculated
 * expressions built on them, plus an optional x-axis measurement, correlation measurement and
 * aggregation function. The lists start null and are created lazily, by copying or by loading.
 * Mutators that change the selection call notifyChanged with the property name
 * templateMeasurmentChange. loadFromXml and serializeToXml use matching tag and attribute names
 * for the three single values. reset returns every setting to null.
 */
package com.zentera.webload.reporter.model.measurement;

import com.zentera.webload.reporter.enums.StatisticsEnum;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.statistics.Generator;
import com.zentera.webload.reporter.model.statistics.Measurement;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.model.statistics.MeasurementGroup;
import com.zentera.webload.reporter.model.statistics.MeasurementMatch;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class represents the custom measurements selected by the user for a template
 */
public class CustomMeasurements extends ChangeNotifier implements XmlSerializable {

	/**
	 * These lists may be null: they are null after the default constructor and again after reset,
	 * so callers of the getters must allow for it.
	 */
	private List<MeasurementElement> measurementsList;
	private List<MeasurementMatch> matchList;
	private List<TemplateRule> templateRuleList;
	private List<TemplateCalculated> templateCalculatedList;
	private MeasurementElement xAxisMeasurement;
	private MeasurementElement correlationMeasurement;
	private StatisticsEnum aggregationFunction;
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * Default constructor
	 */
	public CustomMeasurements() {
	}

	/**
	 * Copy constructor
	 * @param otherMeasurements
	 */
	public CustomMeasurements(CustomMeasurements otherMeasurements) {
		// A null source leaves every field null, the same as the default constructor.
		if (otherMeasurements == null) {
			return;
		}
		
		// Each copied list holds newly constructed elements, so the two objects do not share list
		// entries. The x-axis and correlation measurements, by contrast, are the same objects in
		// both.
		if (otherMeasurements.measurementsList != null) {
			measurementsList = new ArrayList<MeasurementElement>();
			for (MeasurementElement measurementElement : otherMeasurements.measurementsList) {
				final MeasurementElement newMeasurement = new MeasurementElement(measurementElement);
				measurementsList.add(newMeasurement);
			}
		}
		
		if (otherMeasurements.matchList != null) {
			matchList = new ArrayList<MeasurementMatch>();
			for (MeasurementMatch measurementMatch : otherMeasurements.matchList) {
				final MeasurementMatch newMeasurement = new MeasurementMatch(measurementMatch);
				matchList.add(newMeasurement);
			}
		}
		
		if (otherMeasurements.templateRuleList != null) {
			templateRuleList = new ArrayList<TemplateRule>();
			for (TemplateRule templateRule : otherMeasurements.templateRuleList) {
				final TemplateRule newRule = new TemplateRule(templateRule);
				templateRuleList.add(newRule);
			}
		}
		
		if (otherMeasurements.templateCalculatedList != null) {
			templateCalculatedList = new ArrayList<TemplateCalculated>();
			for (TemplateCalculated expressionMeasurement : otherMeasurements.templateCalculatedList) {
				final TemplateCalculated newExpression = new TemplateCalculated(expressionMeasurement);
				templateCalculatedList.add(newExpression);
			}
		}
		this.xAxisMeasurement = otherMeasurements.xAxisMeasurement;
		this.aggregationFunction = otherMeasurements.aggregationFunction;
		this.correlationMeasurement = otherMeasurements.correlationMeasurement;
	}

	/**
	 * Checks if the measurements are not selected
	 */
	public boolean isEmpty() {
		// Only the measurement and match lists count. Rules, expressions and the axis, correlation
		// and aggregation settings are ignored, so an object with only an x-axis still reports
		// empty.
		if ((matchList != null && !matchList.isEmpty()) || (this.measurementsList != null && !this.measurementsList.isEmpty())) {
			return false;
		}
		return true;
	}
	
	/**
	 * Adds a new measurement
	 */
	public void addMeasurement(MeasurementElement measurementElement) {
		initMeasurementsList();
		this.measurementsList.add(measurementElement);
		// Old and new values are passed as null, so listeners learn only that the selection
		// changed.
		this.notifyChanged("templateMeasurmentChange", null, null);
	}

	/**
	 * Initializes the custom measurement list - in case it is null
	 */
	private void initMeasurementsList() {
		if (this.measurementsList == null) {
			this.measurementsList = new ArrayList<MeasurementElement>();
		}
	}
	
	/**
	 * Adds the given custom measurements to the list
	 * All matches, rules and expressions are removed, since they are based on previous custom measurements
	 */
	public void changeMeasurements(List<MeasurementElement> customMeasurements) {
		// New measurements are appended to any existing ones, not substituted for them.
		initMeasurementsList();
		this.measurementsList.addAll(customMeasurements);
		
		//Remove current matches, rules and expressions
		if (this.matchList != null) {
			// Cleared in place rather than set to null, so a list already returned by a getter
			// also becomes empty.
			this.matchList.clear();
		}
		
		if(this.templateCalculatedList != null) {
			this.templateCalculatedList.clear();
		}
		
		// Unlike addMeasurement, this method ends without calling notifyChanged.
		if(this.templateRuleList != null) {
			this.templateRuleList.clear();
		}
	}

	/**
	 * Removes a measurement from the custom measurements and notifies the listeners
	 */
	public void removeMeasurement(MeasurementElement measurementElement) {
		initMeasurementsList();
		// List.remove drops only the first element equal to the argument, and the notification
		// below is sent even when nothing matched.
		this.measurementsList.remove(measurementElement);
		this.notifyChanged("templateMeasurmentChange", null, null);
	}

	/**
	 * Returns the measurement selected for this template
	 * @return
	 */
	public List<MeasurementElement> getMeasurementsList() {
		// The live list is returned, not a copy, so changes made through it bypass notifyChanged.
		return measurementsList;
	}
	
	/**
	 * Returns The match set of of measurements
	 */
	public List<MeasurementMatch> getMatchList() {
		return matchList;
	}
	
	/**
	 * Returns the TemplateRules configured in the template
	 * @return
	 */
	public List<TemplateRule> getTemplateRules() {
		return templateRuleList;
	}
	
	/**
	 * Returns the ExpressionMeasurements configured in the template
	 * @return
	 */
	public List<TemplateCalculated> getTemplateCalculatedListList() {
		return templateCalculatedList;
	}

	/**
	 * Sets the xAxis
	 * @param xAxisMeasurement
	 */
	public void setxAxis(MeasurementElement xAxisMeasurement) {
		this.xAxisMeasurement = xAxisMeasurement;
		this.notifyChanged("templateMeasurmentChange", null, null);
	}
	
	/**
	 * Returns the xAxis
	 * @return
	 */
	public MeasurementElement getXAxisMeasurement() {
		return xAxisMeasurement;
	}
	
	/**
	 * Gets agregation function
	 * @return
	 */
	public StatisticsEnum getAggregationFunction() {
		return aggregationFunction;
	}

	/**
	 * Sets new agregation function
	 * @param aggregationFunction
	 */

	public void setAggregationFunction(
			StatisticsEnum aggregationFunction) {
		this.aggregationFunction = aggregationFunction;
		this.notifyChanged("templateMeasurmentChange", null, null);
	}

	public void setCorrelationMeasurement(MeasurementElement correlationMeasurement) {
		this.correlationMeasurement = correlationMeasurement;
		this.notifyChanged("templateMeasurmentChange", null, null);

	}
	/**
	 * @return the correlationMeasurement
	 */
	public MeasurementElement getCorrelationMeasurement() {
		return correlationMeasurement;
	}
	
	@Override
	public String getCollectionXmlTag() {
		// Both tags are null because serializeToXml writes its content straight into the caller's
		// element instead of into a wrapper of its own.
		return null;
	}

	@Override
	public String getXmlTag() {
		return null;
	}

	/**
	 * Sets all seven settings to null without notifying listeners.
	 */
	public void reset() {

		this.matchList = null;
		this.measurementsList = null;
		this.templateRuleList = null;
		this.templateCalculatedList = null;
		this.xAxisMeasurement = null;
		this.aggregationFunction = null;
		this.correlationMeasurement = null;
		
	}
	@Override
	public void loadFromXml(Element element) throws LoadException {
		// Each list is replaced outright by what XmlUtils loads, discarding earlier contents.
		measurementsList = XmlUtils.loadList(element, MeasurementElement.class);
		matchList = XmlUtils.loadList(element, MeasurementMatch.class);
		templateRuleList = XmlUtils.loadList(element, TemplateRule.class);
		templateCalculatedList = XmlUtils.loadList(element, TemplateCalculated.class);
		
		// getElementsByTagName searches every descendant, not only direct children. More than one
		// match is logged as an error and leaves the field as it was, and no match also leaves it
		// unchanged.
		NodeList measurementsNodeList = element.getElementsByTagName("measurementXaxis");
		if (measurementsNodeList.getLength() > 1) {
			log.error("Incorrect XML format in xAxis Measurement");
		} else if (measurementsNodeList.getLength() == 1) {
			Element MeasurementsElement = (Element) measurementsNodeList.item(0);
			// Only the first measurement element inside the wrapper is loaded.
			NodeList MeasurementsElements = MeasurementsElement.getElementsByTagName("measurement");
			xAxisMeasurement = new MeasurementElement();
			xAxisMeasurement.loadFromXml((Element) MeasurementsElements.item(0));
		}
		measurementsNodeList = element.getElementsByTagName("measurementCorrelation");
		if (measurementsNodeList.getLength() > 1) {
			log.error("Incorrect XML format in Correlation Measurement");
		} else if (measurementsNodeList.getLength() == 1) {
			Element MeasurementsElement = (Element) measurementsNodeList.item(0);
			NodeList MeasurementsElements = MeasurementsElement.getElementsByTagName("measurement");
			correlationMeasurement = new MeasurementElement();
			correlationMeasurement.loadFromXml((Element) MeasurementsElements.item(0));
		}
		
		NodeList aggregationNodeList = element.getElementsByTagName("aggregationFunction");
		if (aggregationNodeList.getLength() > 1) {
			log.error("Incorrect XML format in aggregation Function");
		} else if (aggregationNodeList.getLength() == 1){
			Element aggregationElement = (Element) aggregationNodeList.item(0);
			// The attribute holds the enum constant name that serializeToXml writes. A value that
			// names no StatisticsEnum constant makes valueOf throw IllegalArgumentException.
			aggregationFunction =StatisticsEnum.valueOf(aggregationElement.getAttribute("statisticType"));
		}
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		// The lists are written first, then each optional single value in its own wrapper element.
		// Null values are skipped, so loadFromXml finds no tag and keeps its field.
		XmlUtils.serializeList(measurementsList, parent, document);
		XmlUtils.serializeList(matchList, parent, document);
		XmlUtils.serializeList(templateRuleList, parent, document);
		XmlUtils.serializeList(templateCalculatedList, parent, document);
		
		if (xAxisMeasurement != null) {
			final Element xAxisElement = document.createElement("measurementXaxis");
			xAxisMeasurement.serializeToXml(xAxisElement, document);
			parent.appendChild(xAxisElement);
		}
		
		if (correlationMeasurement != null) {
			final Element correlationElement = document.createElement("measurementCorrelation");
			correlationMeasurement.serializeToXml(correlationElement, document);
			parent.appendChild(correlationElement);
		}
		if (aggregationFunction != null) {
			Element aggregationElement = document.createElement("aggregationFunction");
			aggregationElement.setAttribute("statisticType", aggregationFunction.name());
			parent.appendChild(aggregationElement);
		}
	}

	public void removeMeasurmentDescendants(Measurement measurement) {
		if (measurementsList == null) {
			return;
		}
		// The measurement must sit under a MeasurementGroup whose parent is a Generator, otherwise
		// these casts throw ClassCastException. The generator's toString gives the agenda name to
		// match.
		MeasurementGroup measurementGroup = (MeasurementGroup) measurement.getParent();
		Generator generator = (Generator)measurementGroup.getParent();
		String agendaName = generator.toString();
		ArrayList<MeasurementElement> toRemove = new ArrayList<MeasurementElement>();
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException. removeAll drops every equal element,
		// and no listener is notified.
		for (MeasurementElement measurementElement : measurementsList) {
			if (measurementElement.getAgendaName().equals(agendaName) 
					&& (measurementElement.getMeasurementName().equals(measurement.toString()))){
				toRemove.add(measurementElement);
			}
		}
		measurementsList.removeAll(toRemove);
	}
}
