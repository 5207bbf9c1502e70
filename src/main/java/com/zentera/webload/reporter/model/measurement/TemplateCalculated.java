/*
 * Holds one calculated series of a template and moves it to and from XML. loadFromXml fills the
 * fields from the element's attributes, its single expression child and the referenced
 * measurements read through XmlUtils.loadList. serializeToXml writes the same shape back. The copy
 * constructor duplicates the reference list entry by entry, so a copy can be edited on its own.
 * Equality and hashing use only the name and the expression.
 */
package com.zentera.webload.reporter.model.measurement;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A calculated series of a template: a JavaScript number expression over the referenced
 * measurements (by match name), shown with the given chart gallery type (0 = the default).
 */
public class TemplateCalculated implements XmlSerializable {

	private String name;
	private String expression;
	/**
	 * Zero is the default gallery: loadFromXml maps a missing attribute to 0, and serializeToXml
	 * leaves the attribute out when the value is 0, so a round trip keeps the default.
	 */
	private int galleryType;
	private List<ReferencedMeasurement> referencedMeasurementList;

	public TemplateCalculated() {
	}

	/**
	 * A new ReferencedMeasurement is built from each source entry, so changes to the copy's list
	 * leave the source untouched; a null source list stays null.
	 */
	public TemplateCalculated(TemplateCalculated calculated) {
		name = calculated.name;
		expression = calculated.expression;
		galleryType = calculated.galleryType;
		if (calculated.referencedMeasurementList != null) {
			referencedMeasurementList = new ArrayList<ReferencedMeasurement>();
			for (ReferencedMeasurement referenced : calculated.referencedMeasurementList) {
				referencedMeasurementList.add(new ReferencedMeasurement(referenced));
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	public int getGalleryType() {
		return galleryType;
	}

	public List<ReferencedMeasurement> getReferencedMeasurementList() {
		return referencedMeasurementList;
	}

	@Override
	public String getCollectionXmlTag() {
		return "templateCalculatedList";
	}

	@Override
	public String getXmlTag() {
		return "templateCalculated";
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		name = element.getAttribute("name");
		String galleryTypeString = element.getAttribute("galleryType");
		try {
			// A missing attribute comes back from getAttribute as an empty string and becomes 0. A
			// value such as "abc" raises NumberFormatException, which is rethrown as a
			// LoadException naming the series.
			galleryType = galleryTypeString.isEmpty() ? 0 : Integer.parseInt(galleryTypeString);
		} catch (NumberFormatException e) {
			throw new LoadException("Incorrect gallery type in calculated measurement " + name, e);
		}
		// This counts expression elements at any depth below this element, and exactly one is
		// required.
		NodeList expressions = element.getElementsByTagName("expression");
		if (expressions.getLength() != 1) {
			throw new LoadException("Incorrect XML format in calculated measurement " + name + ", one expression expected");
		}
		// Trimming drops the whitespace that indented XML puts around the text.
		expression = expressions.item(0).getTextContent().trim();
		referencedMeasurementList = XmlUtils.loadList(element, ReferencedMeasurement.class);
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element calculatedElement = document.createElement(getXmlTag());
		calculatedElement.setAttribute("name", name);
		if (galleryType != 0) {
			calculatedElement.setAttribute("galleryType", Integer.toString(galleryType));
		}
		Element expressionElement = document.createElement("expression");
		expressionElement.setTextContent(expression);
		calculatedElement.appendChild(expressionElement);
		// The references are written under the series element before that element is attached to
		// the parent.
		XmlUtils.serializeList(referencedMeasurementList, calculatedElement, document);
		parent.appendChild(calculatedElement);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Gallery type and references play no part, so two series differing only in those are equal
	 * and hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, expression);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TemplateCalculated other = (TemplateCalculated) obj;
		return Objects.equals(name, other.name) && Objects.equals(expression, other.expression);
	}
}
