/*
 * Holds one named report parameter as a string value with a type name, display text, description
 * and a required flag, and converts it to and from a DOM element. Identity is the name alone:
 * equals and hashCode ignore every other field, which lets lists locate a parameter by building a
 * probe that has only a name. setValue fires a "ParameterChange" event to listeners, while
 * changeValue updates silently. getObjectValue turns the stored string into a number according to
 * the type name.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.utils.ChangeNotifier;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Parameter extends ChangeNotifier implements XmlSerializable {
    
    private String name;
    private String value;
    private String displayName;
    private String description;
    private String type;
    private boolean requierd;
    
    /**
     * A new parameter starts with an empty value and type "String", so getObjectValue returns the
     * raw string until the type changes. Name, display name and description stay null.
     */
    public Parameter() {
        value = "";
        type = "String";
    }
    
    public Parameter(String name) {
        this();
        this.name = name;
    }

    /**
     * Copies only the six fields declared here. The result is an independent parameter with the
     * same name, so the copy equals its source.
     */
    public Parameter(Parameter parameter) {
        this.name = parameter.name;
        this.value = parameter.value;
        this.displayName = parameter.displayName;
        this.description = parameter.description;
        this.type = parameter.type;
        this.requierd = parameter.requierd;
    }

    public String getName() {
        return name;
    }

    public void setName(String parameter) {
        this.name = parameter;
    }

    public String getValue() {
        return value;
    }

    /**
     *
     * @return true if the parameter is mandatory
     */
    public boolean isRequierd() {
        return requierd;
    }

    /**
     *
     * @param requierd is the parameter mandatory
     */
    public void setRequierd(boolean requierd) {
        this.requierd = requierd;
    }

    public Object getObjectValue() {
        // The numeric branches use Integer.valueOf or Double.valueOf, which throw
        // NumberFormatException for text they cannot parse. Any unlisted type name returns the raw
        // string. Example: type "Positive Double" with value "2.5" gives the Double 2.5, while
        // type "String" with the same value gives "2.5".
        if (type.equals("Integer") || type.equals("Positive Integer") || type.equals("Boolean")) {
            return Integer.valueOf(value);    
        } else if (type.equals("Double") || type.equals("Positive Double")) {
            return Double.valueOf(value);
        } else {
            return value;
        }
    }
    
    public void setValue(String value) {
        String oldValue = this.value;
        this.value = value;
        // Listeners receive the old and new values under the property name "ParameterChange".
        // ParameterList forwards these events to its own listeners.
        PropertyChangeEvent event = new PropertyChangeEvent(this, "ParameterChange", oldValue, value);
        notifyChanged(event);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Example: display "Rate", name "rate", type "Double" and value "2.5" give "Parameter:Rate
        // (rate) Double = 2.5".
        return String.format("Parameter:%s (%s) %s = %s", displayName, name, type, value);
    }

    @Override
    public String getCollectionXmlTag() {
        return "parameters";
    }

    @Override
    public String getXmlTag() {
        return "parameter";
    }

    @Override
    public void loadFromXml(Element element) throws LoadException {
        // DOM getAttribute returns an empty string for an absent attribute. A missing name, value,
        // display, description or type attribute therefore becomes "" rather than null.
        name = element.getAttribute("name");
        value = element.getAttribute("value");
        displayName = element.getAttribute("display");
        description = element.getAttribute("description");
        type = element.getAttribute("type");
        String requierdString = element.getAttribute("required");
        // An absent or empty required attribute leaves requierd at its current value. Otherwise
        // parseBoolean gives true only for "true", in any letter case.
        if (requierdString.length() > 0) {
            requierd = Boolean.parseBoolean(requierdString);
        }
    }

    @Override
    public void serializeToXml(Element parent, Document document) {
        Element parameterElement = document.createElement("parameter");
        parameterElement.setAttribute("name", name);
        parameterElement.setAttribute("value", value);
        parameterElement.setAttribute("display", displayName);
        parameterElement.setAttribute("description", description);
        parameterElement.setAttribute("type", type);
        // The required attribute is written only when true. On reload its absence leaves a freshly
        // constructed parameter at false.
        if (requierd) {
            parameterElement.setAttribute("required", Boolean.TRUE.toString());
        }
        parent.appendChild(parameterElement);
    }

    /**
     * Writes only the name and value, the reduced form ParameterList uses to record values that
     * differ from their baseline.
     */
    public void serializeValueToXml(Element parent, Document document) {
        Element parameterElement = document.createElement("parameter");
        parameterElement.setAttribute("name", name);
        parameterElement.setAttribute("value", value);
        parent.appendChild(parameterElement);
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        super.addListener(listener);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the name, which keeps it consistent with equals.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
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
        Parameter other = (Parameter) obj;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    /**
     * Sets the value without firing a change event, unlike setValue.
     */
    public void changeValue(String newValue) {
        this.value = newValue;
    }

}
