/*
 * Collects, for every validation rule, the x positions where it failed, tracks the highest
 * severity seen, and serves the results to JasperReports as a rewindable data source. setRuleList
 * registers rules with empty lists so that rules which never fail still appear. logFail appends
 * positions, and getValidationFailure rebuilds the failure list either per point or as a per-rule
 * summary. next and getFieldValue walk that rebuilt list, so getValidationFailure must be called
 * before a report iterates.
 */
package com.zentera.webload.reporter.validation;

import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.utils.TemplateUtils;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.slf4j.LoggerFactory;

public class ValidationResults implements JRRewindableDataSource {
    private static final String IMAGE = "image_resource";
    private static final String ITEMS = "items";
    private static final String DESCRIPTION = "description";
    private static final String GROUP = "group";
    /**
     * Maps each rule to the x values of its failures in logging order; an empty list means the
     * rule was registered but never failed.
     */
    private Map<ValidationRule, List<Double>> failures;
    private List<ValidationFailure> validationFailure;
    private ValidationSeverity maxSeverity = ValidationSeverity.NONE;
    private String axisType;
    /**
     * Start of the run in milliseconds; x values are added to it as seconds when formatting
     * absolute times.
     */
    private long startTime;
    private int currentIdx;
    private ValidationFailure currentValidationFailure;
   
    public ValidationResults(long startTime) {
        this.failures = new HashMap<ValidationRule, List<Double>>();
        this.startTime = startTime;
    }

    public void setRuleList(List<ValidationRule> ruleList) {
        for (ValidationRule validationRule : ruleList) {
            List<Double> failedList = new ArrayList<Double>();
            failures.put(validationRule, failedList);
        }
    }

    
    /**
     * Rules not registered through setRuleList, such as INFO entries, get a list on first use. The
     * maximum severity is updated only on each rule's first failure.
     */
    public void logFail(Double x, ValidationRule rule) {
        
        List<Double> failedList = failures.get(rule);
        if (failedList == null) {
            failedList = new ArrayList<Double>();
            failures.put(rule, failedList);
        }
        
        if (failedList.isEmpty()) {
            setMaxValidationSeverity(rule.getSeverity());
        }
        
        failedList.add(x);
    }
    
    /**
     * Returns the live failure list of the first rule whose template rule name, severity and group
     * match the given failure, or null when none does.
     */
    public List<Double> getFailedTimeList( ValidationFailure currentFailureHighlighted) {
        for (Entry<ValidationRule, List<Double>> entry : failures.entrySet()) {
            ValidationRule rule = entry.getKey();
            
            if (currentFailureHighlighted.getName().equals(rule.getTemplateRule().getName()) && 
                    currentFailureHighlighted.getSeverity().equals(rule.getSeverity()) &&
                    currentFailureHighlighted.getGroup().equals(rule.getGroup()) ) {
                        return entry.getValue();
            }
        }
        
        return null;  
    }
    
    public ValidationSeverity getMaxValidationSeverity() {
        return this.maxSeverity;
    }
    
    private void setMaxValidationSeverity(ValidationSeverity severity) {
        if (maxSeverity.getPriority() < severity.getPriority()) {
            maxSeverity = severity;
        }
    }

    /**
     * @param asList if true, return the list of all the validation errors, otherwise return the list of errors by rule name
     */
    public List<ValidationFailure> getValidationFailure(boolean asList) {
        // The same list instance is cleared and refilled on each call, so a list returned earlier
        // changes with it.
        if (validationFailure == null) {
            validationFailure = new ArrayList<ValidationFailure>();
        }
        else {
            validationFailure.clear();
        }

        if (asList) {
            int formatType = 0;//Integer
            // axisType chooses how each x is rendered. Type 0 formats it as an integer, types 1
            // and 2 treat it as seconds after startTime for a date-time or a time, and type 3
            // passes its whole seconds to TemplateUtils.calcTime.
            if ("Absolute Date Vertical yyyy-MM-dd HH:mm:ss".equals(axisType) || "Absolute Date yyyy-MM-dd HH:mm:ss".equals(axisType)) {
                formatType = 1;
            } else if ("Absolute Time H:mm:ss".equals(axisType)) {
                formatType = 2;
            } else if ("Relative Time H:mm:ss".equals(axisType)) {
                formatType = 3;
            }
            
            String time = null;
            for (Entry<ValidationRule, List<Double>> binding : failures.entrySet()) {
                List<Double> values = binding.getValue();
                for (Double doubleValue : values) {
                    switch (formatType) {
                        case 0:
                            time = NumberFormat.getIntegerInstance().format(doubleValue);
                            break;
                        case 1:
                            // For example, startTime 1,000,000 ms and x 2.5 give the instant
                            // 1,002,500 ms.
                            Date timeValue = new Date((long)(startTime + doubleValue * 1000));
                            time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(timeValue);
                            break;
                        case 2:
                            timeValue = new Date((long)(startTime + doubleValue * 1000));
                            time = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(timeValue);
                            break;
                        case 3:
                            time = TemplateUtils.calcTime(doubleValue.intValue());
                            break;
                        }
                        
                    ValidationRule rule = binding.getKey();
                    ValidationFailure item = new ValidationFailure(rule, time, doubleValue);
                    validationFailure.add(item);
                }
            }
            
            // Detailed mode yields one item per failure point; summary mode below yields one item
            // per rule carrying its failure count.
            Collections.sort(validationFailure, new DetailedValidationComparator());
        }
        else {
            for (Entry<ValidationRule, List<Double>> binding : failures.entrySet()) {
                ValidationRule rule = binding.getKey();
                int occurrence = binding.getValue().size();
                
                // A rule with no failures is shown as a success only when no other rule with the
                // same template rule name has failures, a lower severity priority, or the same
                // priority and a group that sorts after this one. For example, two clean ERROR
                // rules of one name in groups a and b leave only the one for b.
                if (occurrence == 0) {
                    boolean addSuccess = true;
                    String ruleName = rule.getTemplateRule().getName();
                    int ruleSeverity = rule.getSeverity().getPriority();
                    String ruleGroup = rule.getGroup();
                    
                    for (Entry<ValidationRule, List<Double>> other : failures.entrySet()) {
                        ValidationRule otherValidation = other.getKey();
                        int otherPriority = otherValidation.getSeverity().getPriority();
                        String otherGroup = otherValidation.getGroup();
                        
                        if (rule.equals(otherValidation)) {
                            continue;
                        }
                        boolean bothRulesNamesEqual = ruleName.equals(otherValidation.getTemplateRule().getName());
                        boolean otherPreventsSuccess = otherPriority < ruleSeverity || (otherPriority == ruleSeverity && ruleGroup.compareTo(otherGroup) < 0) || other.getValue().size() > 0;
                        if (bothRulesNamesEqual && otherPreventsSuccess) {
                            addSuccess = false;
                            break;
                        }

                    } 
                    
                    if (addSuccess) {
                        // This changes the shared rule object itself, so later calls and
                        // getFailedTimeList see severity NONE for it.
                        rule.setSeverity(ValidationSeverity.NONE);
                    }
                    else {
                        continue;
                    }
                }
                
                ValidationFailure item = new ValidationFailure(rule, String.valueOf(occurrence));
                validationFailure.add(item);
            }
            
            Collections.sort(validationFailure, new SummaryValidationComparator());
        }
        
        return validationFailure;
    }

    public void setAxisType(String timeType) {
        this.axisType = timeType;
    }

    /**
     * Rewinds to the start; next also calls this on reaching the end, so a new pass begins
     * automatically.
     */
    @Override
    public void moveFirst() throws JRException {
        currentIdx = 0;
        currentValidationFailure = null;
    }
    
    /**
     * Reads from the item selected by the last successful next; unknown field names log a warning
     * and yield null.
     */
    @Override
    public Object getFieldValue(JRField field) throws JRException {
        String name = field.getName();
        if (IMAGE.equals(name)) {
            return currentValidationFailure.getSeverity().getJasperResourceName();
        }
        else if (ITEMS.equals(name)) {
            return currentValidationFailure.getOccurrence();
        }
        else if (DESCRIPTION.equals(name)) {
            return currentValidationFailure.getName();
        }
        else if (GROUP.equals(name)) {
            return currentValidationFailure.getGroup();
        }
        
        LoggerFactory.getLogger(ValidationResults.class).warn("Unknown field name:" + name);

        return null;
    }

    /**
     * Skips items whose severity priority is below WARN's, so only items at WARN priority or
     * higher reach the report.
     */
    @Override
    public boolean next() throws JRException {
        if (validationFailure == null || currentIdx == validationFailure.size()) {
            this.moveFirst();
            return false;
        }
        
        do {
            if (validationFailure.get(currentIdx).getSeverity().getPriority() >= ValidationSeverity.WARN.getPriority()) {
                currentValidationFailure = this.validationFailure.get(currentIdx);
                currentIdx++;
                return true;
            }
            
            currentIdx++;
        }
        while (currentIdx != validationFailure.size());
        
        this.moveFirst();
        return false;
    }
    
    /**
     * Counts items ranked above INFO priority in the last list built, or returns 0 when none has
     * been built yet.
     */
    public int size() {
        int count = 0;
        
        if (validationFailure != null) {
            for (ValidationFailure failure : validationFailure) {
                if (failure.getSeverity().getPriority() > ValidationSeverity.INFO.getPriority()) {
                    ++count;
                }
            }
        }
        
        return count;
    }


}
