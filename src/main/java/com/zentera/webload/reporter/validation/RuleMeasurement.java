/*
 * Holds one measurement reference of a validation rule: the match name to look up, an optional
 * message shown when it is missing, and whether its absence must be reported. It round-trips
 * through XML attributes and compares by match name alone.
 */
package com.zentera.webload.reporter.validation;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RuleMeasurement implements XmlSerializable {

    protected String matchName;
    protected String message;
    /**
     * Defaults to true and stays true when the XML omits the attribute.
     */
    protected boolean required = true;

    public RuleMeasurement() {
        
    }

    public RuleMeasurement(RuleMeasurement otherRequired) {
        matchName = otherRequired.matchName;
        message = otherRequired.message;
        required = otherRequired.required;
    }

    public String getMatchName() {
        return matchName;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public String getCollectionXmlTag() {
        return "ruleMeasurements";
    }

    @Override
    public String getXmlTag() {
        return "ruleMeasurement";
    }

    @Override
    public void loadFromXml(Element element) throws LoadException {
        matchName = element.getAttribute("matchName");
        message = element.getAttribute("message");

        // DOM getAttribute returns an empty string for a missing attribute, so only a present
        // value is parsed. Any value other than true, in any letter case, gives false.
        String requierdString = element.getAttribute("required");
        if (requierdString.length() > 0)
            required = Boolean.parseBoolean(requierdString);
    }

    @Override
    public void serializeToXml(Element parent, Document document) {
        Element ruleMeasurementElement = document.createElement(getXmlTag());
        ruleMeasurementElement.setAttribute("matchName", matchName);
        ruleMeasurementElement.setAttribute("message", message);
        ruleMeasurementElement.setAttribute("required", Boolean.toString(required));
        parent.appendChild(ruleMeasurementElement);
    }

    /**
     * Hashing and equality use matchName only, so two measurements with the same match name but a
     * different message or required flag are equal, and a set keeps just one of them.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((matchName == null) ? 0 : matchName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        
        RuleMeasurement other = (RuleMeasurement) obj;
        
        if (matchName == null) {
            if (other.matchName != null) {
                return false;
            }
        } else if (!matchName.equals(other.matchName)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return matchName;
    }
}
