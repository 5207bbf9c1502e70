package com.zentera.webload.reporter.model.interfaces;

/**
 * A gallery element whose report design can be opened in the iReport designer.
 */
public interface IEditableWithIReport {

	/**
	 * Tells whether this element has a design that the designer can open.
	 */
	public boolean isEditableWithIReport();

	/**
	 * @return the path of the design (.jrxml) file
	 */
	public String getTemplateFilePath();
}
