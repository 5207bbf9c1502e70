/*
 * A reference from a calculated expression to a measurement by match name, with a required flag
 * and a message, stored under the referencedMeasurement XML tags.
 */
package com.zentera.webload.reporter.model.measurement;

import com.zentera.webload.reporter.validation.RuleMeasurement;

public class ReferencedMeasurement extends RuleMeasurement{

	/**
	 * A rule that verify the existence of the measurement in the data
	 */
	public ReferencedMeasurement(){
		
	}
	
	/**
	 * Copies the match name, message and required flag; a null argument throws
	 * NullPointerException.
	 */
	public ReferencedMeasurement(ReferencedMeasurement otherRequired) {
		this.matchName = otherRequired.matchName;
		this.message = otherRequired.message;
		this.required = otherRequired.required;
	}
	
	@Override
	public String getCollectionXmlTag() {
		return "referencedMeasurementList";
	}

	@Override
	public String getXmlTag() {
		return "referencedMeasurement";
	}
}
