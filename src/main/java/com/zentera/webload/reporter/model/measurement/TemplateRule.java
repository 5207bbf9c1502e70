/*
 * Holds one validation rule of a template and moves it to and from XML. The rule has a name, a
 * description, an expression, two thresholds and its rule measurements. loadFromXml reads the
 * attributes, turning an empty level into -1, then the single expression child, then the
 * measurements through XmlUtils.loadList. serializeToXml writes the same shape back. The copy
 * constructor rebuilds each RuleMeasurement so the copy can change on its own. The message
 * constructor leaves the expression and the measurement list null. Equality uses the name, the
 * expression and both levels, but not the description or the measurements.
 */
package com.zentera.webload.reporter.model.measurement;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;
import com.zentera.webload.reporter.utils.XmlUtils;
import com.zentera.webload.reporter.validation.RuleMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A validation rule of a template: a JavaScript boolean expression over the rule measurements
 * (by match name) and "level"; true means the rule fails at that point. The expression is checked
 * once with the error level and once with the warning level; a negative level turns that check
 * off.
 */
public class TemplateRule implements XmlSerializable {

	private String name;
	private String description;
	private String expression;
	/**
	 * -1 means the check at this level is off; any negative value does the same.
	 */
	private double errorLevel = -1;
	private double warningLevel = -1;
	private List<RuleMeasurement> ruleMeasurementList;

	public TemplateRule() {
	}

	/**
	 * The levels are copied as they are, and a null measurement list stays null rather than
	 * becoming empty.
	 */
	public TemplateRule(TemplateRule rule) {
		name = rule.name;
		description = rule.description;
		expression = rule.expression;
		errorLevel = rule.errorLevel;
		warningLevel = rule.warningLevel;
		if (rule.ruleMeasurementList != null) {
			ruleMeasurementList = new ArrayList<RuleMeasurement>();
			for (RuleMeasurement ruleMeasurement : rule.ruleMeasurementList) {
				ruleMeasurementList.add(new RuleMeasurement(ruleMeasurement));
			}
		}
	}

	/**
	 * An information-only rule named and described by the message, with no expression and both
	 * levels off.
	 */
	public TemplateRule(String message) {
		name = message;
		description = message;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getExpression() {
		return expression;
	}

	public double getErrorLevel() {
		return errorLevel;
	}

	public double getWarningLevel() {
		return warningLevel;
	}

	public List<RuleMeasurement> getRuleMeasurementList() {
		return ruleMeasurementList;
	}

	@Override
	public String getCollectionXmlTag() {
		return "templateRules";
	}

	@Override
	public String getXmlTag() {
		return "templateRule";
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		name = element.getAttribute("name");
		description = element.getAttribute("description");
		try {
			// If the error level fails to parse, the warning level is not read and the exception
			// names the rule; "1.5" gives 1.5, and "high" fails.
			errorLevel = parseLevel(element.getAttribute("errorLevel"));
			warningLevel = parseLevel(element.getAttribute("warningLevel"));
		} catch (NumberFormatException e) {
			throw new LoadException("Incorrect level in rule " + name, e);
		}
		// This counts expression elements at any depth below the rule element, and exactly one
		// must be found.
		NodeList expressions = element.getElementsByTagName("expression");
		if (expressions.getLength() != 1) {
			throw new LoadException("Incorrect XML format in rule " + name + ", one expression expected");
		}
		expression = expressions.item(0).getTextContent().trim();
		// The measurements are loaded after the expression, so a rule with a malformed expression
		// section fails before its measurements are read.
		ruleMeasurementList = XmlUtils.loadList(element, RuleMeasurement.class);
	}

	/**
	 * An empty string (a missing attribute) gives -1, which turns the check off; anything else
	 * must be a double.
	 */
	private static double parseLevel(String level) {
		return level.isEmpty() ? -1 : Double.parseDouble(level);
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element ruleElement = document.createElement(getXmlTag());
		ruleElement.setAttribute("name", name);
		ruleElement.setAttribute("description", description);
		// Both levels are always written, so an off level appears as "-1.0", which parseLevel
		// reads back as -1 again.
		ruleElement.setAttribute("errorLevel", Double.toString(errorLevel));
		ruleElement.setAttribute("warningLevel", Double.toString(warningLevel));
		Element expressionElement = document.createElement("expression");
		expressionElement.setTextContent(expression);
		ruleElement.appendChild(expressionElement);
		XmlUtils.serializeList(ruleMeasurementList, ruleElement, document);
		parent.appendChild(ruleElement);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The description and the measurement list are left out, so rules that differ only there are
	 * equal and hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(name, expression, errorLevel, warningLevel);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TemplateRule other = (TemplateRule) obj;
		return Objects.equals(name, other.name) && Objects.equals(expression, other.expression)
				&& errorLevel == other.errorLevel && warningLevel == other.warningLevel;
	}
}
