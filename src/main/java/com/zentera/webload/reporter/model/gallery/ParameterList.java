/*
 * Keeps a report's working parameters alongside a baseline copy of each, so it can tell which
 * values the user changed. loadParameters, copyParameters and loadFromXml build both lists
 * together. reset restores the working list from the baseline, isParametersActive compares the
 * two, and serializeToXml writes only the values that differ. The working Parameters this class
 * creates get this list as a listener, and propertyChange re-emits their events. Matching is by
 * name throughout, because Parameter.equals compares only names.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.common.Constants;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.services.ServiceLocator;
import com.zentera.webload.reporter.utils.ChangeNotifier;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ParameterList extends ChangeNotifier implements XmlSerializable, PropertyChangeListener {
    private Logger log = LoggerFactory.getLogger(getClass());
    /**
     * Holds the working copies the user edits. The copies this class adds here have this list
     * registered as their listener.
     */
    private List<Parameter> parameters = new ArrayList<>();
    /**
     * Baseline copies taken at load time. They have no listener and are only read by the copy
     * constructor, reset, isParametersActive and serializeToXml.
     */
    private List<Parameter> originalParameters = new ArrayList<>();
    /**
     * Counts required parameters adopted from XML that still have no value anywhere. loadFromXml
     * increments it and promptUserResolved decrements it.
     */
    private int isPromptUser;   // counter for promt user parameters

    /**
     * Deep-copies both lists, so edits to one list's parameters do not reach the other. Only the
     * working copies are wired to this list.
     */
    public ParameterList(ParameterList parameterList) {
        this();
        for (Parameter parameter : parameterList.parameters) {
            Parameter newParameter = new Parameter(parameter);
            newParameter.addListener(this);
            this.parameters.add(newParameter);
        }

        for (Parameter parameter : parameterList.originalParameters) {
            Parameter newParameter = new Parameter(parameter);
            this.originalParameters.add(newParameter);
        }
        isPromptUser = parameterList.isPromptUser;
    }

    public ParameterList() {
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * True while at least one counted prompt remains unresolved.
     */
    public boolean isPromptUser() {
        return (isPromptUser > 0) ? true : false;
    }

    public void promptUserResolved() {
        isPromptUser--;
    }
    
    /**
     * Looks the parameter up by name and returns getObjectValue when that is already a Double;
     * otherwise it parses a string value. Example: type "String" with value "2.5" gives 2.5, while
     * value "abc" logs a warning and gives defaultValue. A missing name returns defaultValue
     * without logging.
     */
    public Double getParamValue(String name, Double defaultValue) {
        Double result;
        Parameter parameter = findParameter(name);
        if (parameter != null) {
            Object objectVal = parameter.getObjectValue();
            if (objectVal instanceof Double) {
                result = (Double)objectVal;
            } else if (objectVal instanceof String) {
                try {
                    result = Double.valueOf((String)objectVal);    
                } catch (NumberFormatException nfe) {
                    result = defaultValue;
                    log.warn("Paramter value cannot be parsed as Double. Using default." + name + " is " + objectVal.getClass() + "." + nfe);
                }
            } else {
                result = defaultValue;
                log.warn("Paramter value is not Double. Using default." + name + " is " + objectVal.getClass());
            }
        } else {
            result = defaultValue;
        }
        return result;
    }
    
    /**
     * Integer counterpart of the lookup above. Type "Integer" returns the parsed number, and a
     * string-typed "7" is parsed to 7. A Double-typed parameter or an unparsable string falls back
     * to defaultValue with a warning.
     */
    public Integer getParamValue(String name, int defaultValue) {
        Integer result;
        Parameter parameter = findParameter(name);
        if (parameter != null) {
            Object objectVal = parameter.getObjectValue();
            if (objectVal instanceof Integer) {
                result = (Integer)objectVal;
            } else if (objectVal instanceof String) {
                try {
                    result = Integer.valueOf((String)objectVal);    
                } catch (NumberFormatException nfe) {
                    result = Integer.valueOf(defaultValue);
                    log.warn("Paramter value cannot be parsed as Integer. Using default." + name + " is " + objectVal.getClass() + "." + nfe);
                }
            } else {
                result = Integer.valueOf(defaultValue);
                log.warn("Paramter value is not Integer. Using default." + name + " is " + objectVal.getClass());
            }
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Returns the value only when getObjectValue leaves it a String, that is, for type names it
     * does not convert. A numeric type falls back to defaultValue with a warning.
     */
    public String getParamValue(String name, String defaultValue) {
        String result;
        Parameter parameter = findParameter(name);
        if (parameter != null) {
            Object objectVal = parameter.getObjectValue();
            if (objectVal instanceof String) {
                result = (String)objectVal;
            } else {
                result = defaultValue;
                log.warn("Paramter value is not String. Using default." + name + " is " + objectVal.getClass());
            }
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Builds a name-only probe because equals compares only names. indexOf then gives the first
     * working parameter with that name, or null is returned when none matches.
     */
    public Parameter findParameter(String name) {
        Parameter findParameter = new Parameter();
        findParameter.setName(name);
        int index = parameters.indexOf(findParameter);
        if (index < 0) {
            return null;
        } else {
            return parameters.get(index);
        }
    }

    /**
     * Discards both lists and rebuilds them from the parameters declared in the compiled report
     * plus the extra ones added below.
     */
    public void loadParameters (JasperReport jasperReport, boolean isTimeFilterSupported) {

        parameters.clear();
        originalParameters.clear();

        ArrayList<Parameter> templateParameters = new ArrayList<>();
        //extract parameters from template
        TemplateUtils.getParametersListFromJasperReport(jasperReport, templateParameters);

        //add parameters that wasn't extracted
        if (isTimeFilterSupported) {
            Parameter fromStart = new Parameter(Constants.ReportParameterName.TIME_FILTER_FROM_BEGINNING.name());
            templateParameters.add(fromStart);

            Parameter fromEnd = new Parameter(Constants.ReportParameterName.TIME_FILTER_FROM_END.name());
            templateParameters.add(fromEnd);
        }

        // PERFORM_ANALYSIS is added for every template, whereas the two time filter parameters are
        // added only when isTimeFilterSupported is true.
        Parameter performAnalysis = new Parameter(Constants.ReportParameterName.PERFORM_ANALYSIS.name());
        templateParameters.add(performAnalysis);

        // Copies the service's configured list before retainAll, so the service's own list is left
        // unmodified. retainAll then keeps only configured parameters whose name also appears
        // among the template parameters, in configured order.
        ArrayList<Parameter> configuredParameters =  new ArrayList<>(ServiceLocator.getModelServiceProvider().getConfiguredParameters());
        configuredParameters.retainAll(templateParameters);

        for (Parameter parameter : configuredParameters) {
            Parameter configuredParameter = new Parameter(parameter);
            // A blank configured value is filled from the template parameter of the same name.
            // setValue fires here before this list is registered as listener, so the fill is not
            // forwarded.
            if (StringUtils.isBlank(parameter.getValue())) {
                configuredParameter.setValue(templateParameters.get(templateParameters.indexOf(parameter)).getValue());
            }
            parameters.add(configuredParameter);
            configuredParameter.addListener(this);

            // The baseline is taken after the fill, so the template default never counts as a user
            // change.
            Parameter originalParameter = new Parameter(configuredParameter);
            originalParameters.add(originalParameter);
        }
    }

    /**
     * Replaces the working list with fresh copies of the baseline, discarding every edit. It fires
     * no event itself.
     */
    public void reset(){
        parameters.clear();
        for (Parameter originalParameter :originalParameters){
            Parameter newParameter = new Parameter(originalParameter);
            newParameter.addListener(this);
            parameters.add(newParameter);
        }
    }

    /**
     * Takes the other list's current working values as both working values and baseline, so
     * isParametersActive returns false right afterwards. The other list's baseline is not
     * consulted.
     */
    public void copyParameters(ParameterList parameterList){
        parameters.clear();
        originalParameters.clear();

        for (Parameter parameter : parameterList.parameters) {
            Parameter newParameter = new Parameter(parameter);
            newParameter.addListener(this);
            this.parameters.add(newParameter);

            Parameter originalParameter = new Parameter(parameter);
            originalParameters.add(originalParameter);
        }
    }

    /**
     * Returns true when any working parameter has no baseline of the same name, or a value that
     * differs from its baseline. The DESCRIPTION parameter's edits are ignored. Example: baseline
     * rate "1" with working rate "2" gives true, while a change only to the description gives
     * false.
     */
    public boolean isParametersActive() {
        boolean isDiff = false;
        for (Parameter parameter : parameters) {
            int paramIndex = originalParameters.indexOf(parameter);
            if (paramIndex < 0) {
                isDiff = true;
                log.warn("parameter : " + parameter + " not found in originalParameters.");
                break;
            }

            if (!originalParameters.get(paramIndex).getValue().equals(parameter.getValue()) && !parameter.getName().equals(Constants.ReportParameterName.DESCRIPTION.name())) {
                isDiff = true;
                break;
            }
        }
        return isDiff;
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
        // getElementsByTagName searches all descendants, so more than one parameters element
        // anywhere below is rejected, and none means nothing is loaded.
        NodeList parameterListElement = element.getElementsByTagName(getCollectionXmlTag());
        if (parameterListElement.getLength() > 1) {
            throw new LoadException("Incorrect XML format in Parameters list");
        } else if (parameterListElement.getLength() == 1) {
            Element parameterElement = (Element) parameterListElement.item(0);
            NodeList parameterElements = parameterElement.getElementsByTagName("parameter");

            for (int i = 0; i < parameterElements.getLength(); ++i) {
                Parameter parameter = new Parameter();
                parameter.loadFromXml((Element) parameterElements.item(i));

                // A name already in the working list just takes the XML value through setValue,
                // which is forwarded to listeners. Its baseline stays as it was, so the value
                // counts as a change.
                int paramIndex = parameters.indexOf(parameter);
                if (paramIndex > -1 ) {
                    Parameter predefinedParameter = parameters.get(paramIndex);
                    predefinedParameter.setValue(parameter.getValue());
                } else if (parameter.isRequierd()) {// loads required parameters from XML that are not predefined for this template
                    List<Parameter> configuredParameters = ServiceLocator.getModelServiceProvider().getConfiguredParameters();
                    paramIndex = configuredParameters.indexOf(parameter);
                    if ( paramIndex > -1 ) {

                        Parameter globalParameter = new Parameter(configuredParameters.get(paramIndex));

                        // A non-blank XML value wins. Otherwise, if the global value is blank too,
                        // the user must be asked, which raises the prompt counter.
                        if(StringUtils.isNotBlank(parameter.getValue()))
                        {
                            //in case of prompt user from new galleries the parameter value exist in xml
                            globalParameter.setValue(parameter.getValue());
                        } else if(StringUtils.isBlank(globalParameter.getValue())){
                            ++isPromptUser;
                        }

                        globalParameter.setRequierd(true);
                        parameters.add(globalParameter);
                        globalParameter.addListener(this);
                        // The baseline is copied after the value is settled, so an adopted
                        // parameter does not count as changed.
                        Parameter originalParameter = new Parameter(globalParameter);
                        originalParameters.add(originalParameter);
                    } else {
                        log.error("Parameter {} not exist in global parameters. Ignoring", parameter);
                    }
                } else {
                    log.warn("Parameter {} is not supported for this template. Ignoring", parameter);
                }
            }
        }
    }

    @Override
    public void serializeToXml(Element parent, Document document) {
        // Only parameters that have a baseline and a value different from it are collected, and
        // each is written as name and value only.
        ArrayList<Parameter> serializeParameters = new ArrayList<>();

        for (Parameter parameter : parameters) {
            int paramIndex = originalParameters.indexOf(parameter);
            if (paramIndex >= 0) {
                if (!originalParameters.get(paramIndex).getValue().equals(parameter.getValue())) {
                    serializeParameters.add(parameter);
                }
            }
        }

        // When no values changed, no parameters element is added at all; loadFromXml reads that
        // back as nothing to load.
        if (!serializeParameters.isEmpty()) {
            Element parametersElement = document.createElement("parameters");

            for (Parameter parameter : serializeParameters) {
                parameter.serializeValueToXml(parametersElement, document);
            }

            parent.appendChild(parametersElement);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        notifyChanged(event);
    }

    /**
     * Installs the given list as is, without registering this list as listener on its items and
     * without touching the baseline.
     */
    public void setParameters(List<Parameter> parameters) {
        this.parameters = parameters;
    }
}
