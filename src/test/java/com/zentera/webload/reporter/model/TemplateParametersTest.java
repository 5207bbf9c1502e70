/*
 * Checks the singleton that converts report parameter lists to and from their XML string. A list
 * with one edited value must come back with the same name, value, type and display name for each
 * parameter. Text that is malformed, or that has a different root element, must be refused with
 * LoadException.
 */
package com.zentera.webload.reporter.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.gallery.Parameter;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TemplateParametersTest {

	private final TemplateParameters templateParameters = TemplateParameters.getInstance();

	/**
	 * The REPORT_PARAMETERS preference holds this string: what is written is read back alike, and
	 * every shipped default has a value of its type.
	 */
	@Test
	void defaultsRoundTripThroughTheString() throws LoadException {
		List<Parameter> defaults = templateParameters.getDefaultParameters();
		// Changing the first value shows that edited values, and not only the defaults, are
		// carried through the string.
		defaults.get(0).setValue("Weekly run");

		List<Parameter> read = templateParameters.getParametersArray(templateParameters.parametersListAsString(defaults));

		assertEquals(describe(defaults), describe(read));
		assertTrue(read.stream().anyMatch(p -> p.getName().equals("PERFORM_ANALYSIS")));
		for (Parameter parameter : read) {
			// getObjectValue is called only to show that converting each value to its declared
			// type does not throw.
			parameter.getObjectValue();
		}
	}

	/**
	 * Flattens each parameter to name|value|type|display name so the two lists are compared by
	 * content and not by object identity.
	 */
	private static List<String> describe(List<Parameter> parameters) {
		return parameters.stream().map(p -> p.getName() + "|" + p.getValue() + "|" + p.getType() + "|" + p.getDisplayName())
				.collect(Collectors.toList());
	}

	@Test
	void rejectsMalformedTextAndAnotherRoot() {
		assertThrows(LoadException.class, () -> templateParameters.getParametersArray("<parameters><parameter name="));
		assertThrows(LoadException.class, () -> templateParameters.getParametersArray("<templates/>"));
	}
}
