/*
 * Pairs a template rule with a group, a map from string keys to integers and a changeable
 * severity, and turns that severity into the numeric threshold the rule is checked against. The
 * template rule, group and map are fixed at construction. Only the severity can be replaced later,
 * through setSeverity, and that also changes what getThreshold, toString, hashCode and equals
 * report.
 */
package com.zentera.webload.reporter.validation;

import com.zentera.webload.reporter.enums.ValidationSeverity;
import com.zentera.webload.reporter.model.measurement.TemplateRule;

import java.util.Map;

public final class ValidationRule {
   private final TemplateRule templateRule;
   /**
    * Not final so setSeverity can replace it. Because hashCode and equals read it, changing it
    * alters how the rule hashes and compares.
    */
   private ValidationSeverity severity;
   private final String group;
   private final Map<String, Integer> mapping;

   public ValidationRule(TemplateRule templateRule, String group, Map<String, Integer> mapping, ValidationSeverity validationSeverity) {
      this.templateRule = templateRule;
      this.group = group;
      this.mapping = mapping;
      this.severity = validationSeverity;
   }

   public TemplateRule getTemplateRule() {
      return this.templateRule;
   }

   public Map<String, Integer> getMapping() {
      return this.mapping;
   }

   /**
    * Picks the template level that matches the current severity. For example, WARN with a warning
    * level of 2.5 returns 2.5, while a null severity matches no branch and yields 0.0.
    */
   public double getThreshold() {
      if (ValidationSeverity.ERROR.equals(this.severity)) {
         return this.templateRule.getErrorLevel();
      } else if (ValidationSeverity.WARN.equals(this.severity)) {
         return this.templateRule.getWarningLevel();
      } else if (ValidationSeverity.NONE.equals(this.severity)) {
         // Without a severity, fall back to the warning level, never below zero
         return this.templateRule.getWarningLevel() >= 0.0D ? this.templateRule.getWarningLevel() : 0.0D;
      } else {
         return 0.0D;
      }
   }

   public String getDescription() {
      return this.templateRule.getDescription();
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append(this.templateRule.toString());
      // A null group is left out entirely, so the text is just the rule followed by the severity
      // name.
      if (this.group != null) {
         sb.append(", ");
         sb.append(this.group);
      }

      sb.append(", " + this.severity.name());
      return sb.toString();
   }

   public String getGroup() {
      return this.group;
   }

   public void setSeverity(ValidationSeverity severity) {
      this.severity = severity;
   }

   public ValidationSeverity getSeverity() {
      return this.severity;
   }

   @Override
   public int hashCode() {
      // Folds group, severity and template rule with the 31 multiplier, counting each null field
      // as 0.
      int result = 1;
      result = 31 * result + (this.group == null ? 0 : this.group.hashCode());
      result = 31 * result + (this.severity == null ? 0 : this.severity.hashCode());
      result = 31 * result + (this.templateRule == null ? 0 : this.templateRule.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj == null) {
         return false;
      } else if (this.getClass() != obj.getClass()) {
         return false;
      } else {
         // The class check above guarantees this cast succeeds. Fields are then compared in turn,
         // a null matching only a null, and the first difference returns false.
         ValidationRule other = (ValidationRule)obj;
         if (this.group == null) {
            if (other.group != null) {
               return false;
            }
         } else if (!this.group.equals(other.group)) {
            return false;
         }

         // Severities are compared by priority
         if (this.severity == null) {
            if (other.severity != null) {
               return false;
            }
         } else if (other.severity == null || this.severity.getPriority() != other.severity.getPriority()) {
            return false;
         }

         if (this.templateRule == null) {
            if (other.templateRule != null) {
               return false;
            }
         } else if (!this.templateRule.equals(other.templateRule)) {
            return false;
         }

         return true;
      }
   }
}
