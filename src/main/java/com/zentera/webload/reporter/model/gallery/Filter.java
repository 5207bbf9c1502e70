/*
 * Holds one filter condition and moves it to and from a "filter" XML element, which has an
 * operator attribute, an optional value attribute and one nested measurement. setFilterData
 * replaces all three parts together and then sends a ReportFilterChange event, while loadFromXml
 * sets the fields without notifying.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.model.statistics.MeasurementElement;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.Operators;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One statistics filter condition: a measurement statistic compared with a value. The value is
 * null for the IS NULL / IS NOT NULL operators.
 */
public class Filter extends ChangeNotifier implements XmlSerializable {

	private MeasurementElement measurementElement;
	private Operators operator;
	private Float value;

	public Filter() {
	}

	/**
	 * Copies the condition with a copy of its measurement, but not the listeners.
	 */
	public Filter(Filter filter) {
		// A null measurement stays null, and a non-null one is copied rather than shared.
		measurementElement = filter.measurementElement == null ? null : new MeasurementElement(filter.measurementElement);
		operator = filter.operator;
		value = filter.value;
	}

	public MeasurementElement getMeasurementElement() {
		return measurementElement;
	}

	public Operators getOperator() {
		return operator;
	}

	public Float getValue() {
		return value;
	}

	public void setFilterData(MeasurementElement measurementElement, Operators operator, Float value) {
		this.measurementElement = measurementElement;
		this.operator = operator;
		this.value = value;
		notifyChanged("ReportFilterChange", null, this);
	}

	@Override
	public String getCollectionXmlTag() {
		return "filters";
	}

	@Override
	public String getXmlTag() {
		return "filter";
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		// Exactly one "measurement" element at any depth is required, and the count is checked
		// before any field changes.
		NodeList measurements = element.getElementsByTagName("measurement");
		if (measurements.getLength() != 1) {
			throw new LoadException(Messages.Filter_IncorrectXmlFormat);
		}
		try {
			// An unknown or empty operator name throws IllegalArgumentException, and so does a bad
			// number, because NumberFormatException is a subclass; both are caught below.
			operator = Operators.valueOf(element.getAttribute("operator"));
			String valueString = element.getAttribute("value");
			// getAttribute returns "" for a missing attribute, which maps to a null value.
			value = valueString.isEmpty() ? null : Float.valueOf(valueString);
			measurementElement = new MeasurementElement();
			measurementElement.loadFromXml((Element) measurements.item(0));
		} catch (IllegalArgumentException e) {
			throw new LoadException(Messages.Filter_IncorrectXmlFormat, e);
		}
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element filterElement = document.createElement(getXmlTag());
		filterElement.setAttribute("operator", operator.name());
		// Leaving the attribute out for null means a reload produces null again.
		if (value != null) {
			filterElement.setAttribute("value", value.toString());
		}
		// Requires the operator and the measurement to be set before serializing.
		measurementElement.serializeToXml(filterElement, document);
		parent.appendChild(filterElement);
	}
}
