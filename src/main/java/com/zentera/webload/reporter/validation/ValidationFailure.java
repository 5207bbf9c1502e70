package com.zentera.webload.reporter.validation;

import com.zentera.webload.reporter.enums.ValidationSeverity;

import java.text.NumberFormat;

/**
 * One row of the validation results: a rule with either the time of one failure (detailed view)
 * or the number of failures as text (summary view).
 */
public class ValidationFailure {
    private final ValidationRule rule;
    private final String occurrence;
    /**
     * Null marks a summary row; toString picks its wording by this.
     */
    private final Double time;

    /**
     * Detailed row: the formatted time is shown as occurrence, x is the failed point on the axis.
     */
    public ValidationFailure(ValidationRule rule, String time, Double x) {
        this.rule = rule;
        this.occurrence = time;
        this.time = x;
    }

    /**
     * Summary row: count is the number of failures of the rule.
     */
    public ValidationFailure(ValidationRule rule, String count) {
        // No x value, so getTime returns null and the row counts as a summary row.
        this(rule, count, null);
    }

    public ValidationRule getRule() {
        return rule;
    }

    public ValidationSeverity getSeverity() {
        return rule.getSeverity();
    }

    public String getName() {
        return rule.getTemplateRule().getName();
    }

    public String getGroup() {
        return rule.getGroup();
    }

    public String getDescription() {
        return rule.getDescription();
    }

    /**
     * The failure time (detailed row) or failure count (summary row) as shown.
     */
    public String getOccurrence() {
        return occurrence;
    }

    /**
     * The rule's level for the severity, empty for INFO messages, which have none.
     */
    public String getThreshold() {
        if (ValidationSeverity.INFO.equals(getSeverity())) {
            return "";
        }
        // Formatted in the default locale, e.g. 1500.5 shows as "1,500.5" in English.
        return NumberFormat.getInstance().format(rule.getThreshold());
    }

    /**
     * The failed x value, null for summary rows.
     */
    public Double getTime() {
        return time;
    }

    /**
     * The failure text written to JUnit results.
     */
    @Override
    public String toString() {
        String text = getName() + ": " + getSeverity().getLevel() + " threshold " + getThreshold();
        // A summary row ends with the failure count, a detailed row with the formatted time of its
        // failure.
        return time == null ? text + ", failed " + occurrence + " time(s)" : text + ", failed at " + occurrence;
    }
}
