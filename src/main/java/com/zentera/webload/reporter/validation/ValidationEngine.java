/*
 * Turns template rules into per-group JavaScript checks and runs them against each data point.
 * initValidationRules must run first: it binds template parameters as script variables, records
 * the axis type, builds ERROR and WARN rules for each series group that has every referenced
 * measurement, and registers them with the shared ValidationResults. validate is then called once
 * per point. It binds the point, its values and each rule's variables and threshold into the
 * single script engine, raises per-series severities where an expression is true, and logs
 * failures. Bindings persist in the engine between rules and calls.
 */
package com.zentera.webload.reporter.validation;

import com.zentera.webload.reporter.database.datasource.DataSourceSeries;
import com.zentera.webload.reporter.database.datasource.IDataSource;
import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.model.gallery.Template;
import com.zentera.webload.reporter.model.measurement.TemplateRule;
import com.zentera.webload.reporter.model.statistics.MeasurementMatch;
import com.zentera.webload.reporter.utils.MessageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.commons.lang.StringUtils;

public class ValidationEngine {
    private final List<ValidationRule> ruleList;
    private ValidationResults results;
    private ScriptEngine jsEngine;

    public ValidationEngine(ValidationResults validationResults) {
        this.ruleList = new ArrayList<ValidationRule>();
        this.results = validationResults;
        ScriptEngineManager mgr = new ScriptEngineManager();
        this.jsEngine = mgr.getEngineByName("JavaScript");

    }
    

    /**
     * values holds one value per series in the data source's original order, and pointSeverity
     * holds one severity per series. The call raises pointSeverity entries in place and returns
     * the highest priority of any rule that evaluated true, or 0 when none did.
     */
    public int validate(Double x, Double[] values, int[] pointSeverity) {
        int maxSeverity = 0;
        jsEngine.put("x", x);
        jsEngine.put("values", values);
        
        ListIterator<ValidationRule> it = this.ruleList.listIterator();
        while (it.hasNext()) {
            ValidationRule rule = it.next();
            
             if (rule.getMapping() == null) { // info rules have no data to be evaluated
                 continue;
             }
                
            for (Entry<String, Integer> e : rule.getMapping().entrySet()) {
                // Each measurement name becomes a script variable holding that series' value at
                // this point, found through the index stored in the mapping.
                jsEngine.put(e.getKey(), values[e.getValue()]);
            }

            // level carries the rule's threshold, so the same expression is tested against each
            // rule's own threshold.
            jsEngine.put("level", rule.getThreshold());
            String expression = rule.getTemplateRule().getExpression();

            Object eval;
            try {
                eval = jsEngine.eval(expression);
                if (eval == null) {
                    MessageUtils.showError("rule " + rule + " evaluted to null at " + x);
                }
                else if (eval instanceof Boolean) {
                    if ((Boolean)eval == true) {
                        int severity = rule.getSeverity().getPriority();
                        // A failure is logged at most once per rule per point, and only if this
                        // rule raised at least one series. When earlier rules already marked every
                        // mapped series at this severity or above, nothing is logged, though
                        // maxSeverity still rises.
                        boolean logged = false;
                        
                        for (Integer i : rule.getMapping().values()) {
                            if (pointSeverity[i] < severity) {
                                pointSeverity[i] = severity;

                                if (!logged) {
                                    results.logFail(x, rule);
                                    logged = true;
                                }
                            }
                        }

                        if (maxSeverity < severity) {
                            maxSeverity = severity;
                        }
                    }
                }
                else {
                    MessageUtils.showError("rule " + rule + " failed to evaluate, got " + eval + ", " + eval.getClass().getName());
                }
            } catch (ScriptException e) {
                // A script error naming a variable that was never bound replaces the rule with an
                // INFO entry logged at x 0.0 and removes it, so it is never evaluated again. Any
                // other script error also removes the rule.
                Pattern referenceErrorPattern = Pattern.compile(".*ReferenceError: \"(.*)\" is not defined.*");
                Matcher matcher = referenceErrorPattern.matcher(e.getMessage());

                if (matcher.matches() && matcher.groupCount() >= 1) {
                    String varName = matcher.group(1);
                    
                    TemplateRule newRule = new TemplateRule("Missing variable '" + varName + "'. Measurement probably not collected for rule " + rule);
                    ValidationRule requiredMatchRule = new ValidationRule(newRule, rule.getGroup(), null, ValidationSeverity.INFO);
                    results.logFail(0.0, requiredMatchRule);
                    
                    it.remove();
                }
                else { 
                    MessageUtils.showError("Script exception evaluating rule " + rule, e);
                    it.remove();
                }
            }
        }
        return maxSeverity;
    }

    /**
     * Template parameters are bound once here, before any rule is built, and stay in the engine
     * for every later evaluation.
     */
    public void initValidationRules(IDataSource dataSource, List<TemplateRule> templateRules, String timeType, Template template) {

        for (Parameter p : template.getParameterList().getParameters()) {
            jsEngine.put(p.getName(), p.getObjectValue());
        }

        this.results.setAxisType(timeType);

        for (TemplateRule templateRule : templateRules) {
            addRulesFromTemplateRule(templateRule, dataSource, template.getCustomMeasurements().getMatchList());
        }
        
        this.results.setRuleList(ruleList);
    }

    /**
     * A missing measurement list, or a measurement without a match name, drops the whole template
     * rule with an error message. Series whose measurement match name appears in the rule are
     * collected and split into groups, and each group gets its own rules.
     */
    private void addRulesFromTemplateRule(TemplateRule templateRule, IDataSource dataSource, List<MeasurementMatch> matchlist) {
        List<DataSourceSeries> varSeriesArray = new ArrayList<DataSourceSeries>();
        
        if (templateRule.getRuleMeasurementList() == null) {
            MessageUtils.showError("Invalid rule, no ruleMeasurements defined. Rule will be ignored " + templateRule.toString());
            return;
        }

        for (RuleMeasurement ruleMeasurement : templateRule.getRuleMeasurementList()) {
            String matchName = ruleMeasurement.getMatchName();

            if (matchName == null) {
                MessageUtils.showError("Invalid rule, ruleMeasurement missing matchName. Rule will be ignored " + templateRule.toString());
                return;
            }

            for (DataSourceSeries dss : dataSource.getSeriesList().getSeriesArray()) {
                if (matchName.equals(dss.getMeasurement().getMatchName())) {
                    varSeriesArray.add(dss);
                }
            }
        }

        Map<String, List<DataSourceSeries>> groupedSeries = dataSource.getSeriesList().splitSeriesArray(varSeriesArray);

        for (Entry<String, List<DataSourceSeries>> e : groupedSeries.entrySet()) {
            String group = e.getKey();
            List<DataSourceSeries> dataSourceSeries = e.getValue();
            Map<String, Integer> mapping = new HashMap<String, Integer>(dataSource.getSeriesList().getSeriesArray().size());

            // Variable name maps to the index of the data series in the value array
            for (DataSourceSeries dss : dataSourceSeries) {
                // If a group holds two series with the same match name, the later one overwrites
                // the earlier index.
                mapping.put(dss.getMeasurement().getMatchName(), dss.getOriginalIndex());
            }

            // Create a rule entry for error and warning
            boolean addToList = true;

            for (RuleMeasurement requiredMatch : templateRule.getRuleMeasurementList()) {

                String matchName = requiredMatch.getMatchName();

                // Any measurement absent from the group, required or not, keeps the rule out of
                // that group. Only a required one also logs an INFO entry, using its own message
                // or a default that names the measurement.
                if (!mapping.containsKey(matchName)) {
                    addToList = false;

                    if (requiredMatch.isRequired()) {
                        String message = requiredMatch.getMessage();
                        if (StringUtils.isBlank(message)) {
                            String displayName = matchName;
                            // The display name falls back to the match name when no custom
                            // measurement match has that name.
                            for (MeasurementMatch measurementMatch : matchlist) {
                                if (matchName.equals(measurementMatch.getMatchName())) {
                                    displayName = measurementMatch.getMeasurementName();
                                    break;
                                }
                            }

                            message = String.format("'%s' measurement not collected. Rule will not be used - %s", displayName, templateRule);
                        }

                        TemplateRule newRule = new TemplateRule(message);
                        ValidationRule requiredMatchRule = new ValidationRule(newRule, "", null, ValidationSeverity.INFO);
                        results.logFail(0.0, requiredMatchRule);
                    }
                }
            }

            if (addToList) {
                // A negative level disables that severity. A level of 0 or more adds a rule
                // sharing this group and mapping, with ERROR placed before WARN in the list.
                if (templateRule.getErrorLevel() >= 0) {
                    ruleList.add(new ValidationRule(templateRule, group, mapping, ValidationSeverity.ERROR));
                }

                if (templateRule.getWarningLevel() >= 0) {
                    ruleList.add(new ValidationRule(templateRule, group, mapping, ValidationSeverity.WARN));
                }
            }
        }
    }

}
