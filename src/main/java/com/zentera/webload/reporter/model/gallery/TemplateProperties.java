/*
 * Holds report settings read from a compiled JasperReports file. loadProperties loads the report
 * object, caches it with its file time and derives filter, regression, correlation and help flags
 * from its custom properties. loadFromXml can then override the help context id from a properties
 * element in XML, and copyFromDefualt takes the report and flags from another instance.
 * Serialization to XML is not supported.
 */
package com.zentera.webload.reporter.model.gallery;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;

import java.io.File;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stores various properties of a report template
 */
public class TemplateProperties implements XmlSerializable {

	private JasperReport jasperReport; // Loaded from compiled
										// template (jasper).
	private long jasperLastModified;
	private boolean isInteractive;

	private boolean isStatisticsFilterSupported; // enable
													// statistics
													// filter
	private boolean isTimeFilterSupported; // enable time filter
	private boolean isRegression;
	private boolean isCorrelation;
	/**
	 * Set from the report property in loadProperties, by the setter, or by loadFromXml; whichever
	 * runs last wins.
	 */
	private String helpContextId;

	public JasperReport getJasperReport() {
		return jasperReport;
	}

	public long getJasperLastModified() {
		return jasperLastModified;
	}

	public void setJasperLastModified(long jasperLastModified) {
		this.jasperLastModified = jasperLastModified;
	}

	public boolean isInteractive() {
		return isInteractive;
	}

	public void setInteractive(boolean isInteractive) {
		this.isInteractive = isInteractive;
	}

	public boolean isStatisticsFilterSupported() {
		return isStatisticsFilterSupported;
	}

	public boolean isTimeFilterSupported() {
		return isTimeFilterSupported;
	}

	public boolean isRegression() {
		return isRegression;
	}

	public boolean isCorrelation() {
		return isCorrelation;
	}

	public String getHelpContextId() {
		return helpContextId;
	}

	public void setHelpContextId(String helpContextId) {
		this.helpContextId = helpContextId;
	}

	public void loadProperties(File jasperFile) throws JRException {
		// The report is reread only when nothing is cached or the file is newer than the stored
		// time: cached at 1000 with the file at 1000 keeps the object, while a file at 2000
		// reloads it. The time is stored afterwards either way.
		if(jasperReport == null || jasperFile.lastModified() > jasperLastModified) {
			jasperReport = (JasperReport) JRLoader.loadObject(jasperFile);
		}
		jasperLastModified = jasperFile.lastModified();

		// Boolean.valueOf yields true only for "true" in any case, so a missing property or a
		// value such as "yes" means false.
		isRegression = Boolean.valueOf(jasperReport.getProperty("zentera.isRegression")); //$NON-NLS-1$
		
		String statisticsFilterProperty	= jasperReport.getProperty("zentera.statisticsFilterSupported"); //$NON-NLS-1$
		// Regression reports never get the statistics filter; otherwise a missing property enables
		// it by default.
		if(isRegression) {
			isStatisticsFilterSupported = false;
		} else if(statisticsFilterProperty == null) {
			isStatisticsFilterSupported = true;
		} else {
			isStatisticsFilterSupported	= Boolean.valueOf(statisticsFilterProperty);
		}

		String timeFilterProperty = jasperReport.getProperty("zentera.timeFilterSupported"); //$NON-NLS-1$
		// The time filter likewise defaults to on when the report does not mention it.
		if (timeFilterProperty == null)
			isTimeFilterSupported = true;
		else
			isTimeFilterSupported = Boolean
					.valueOf(timeFilterProperty);
		
		
		String correlationProperty = jasperReport.getProperty("zentera.isCorrelation"); //$NON-NLS-1$
		if(correlationProperty == null) {
			isCorrelation = false;
		} else {
			isCorrelation = Boolean.valueOf(correlationProperty);
		}
		
		// Replaces any earlier id, with null when the report has no such property.
		helpContextId = jasperReport.getProperty("zentera.helpContext");
		
	}
	
	/**
	 * Copies the report and the four flags only; helpContextId and isInteractive keep this
	 * instance's values.
	 */
	public void copyFromDefualt(TemplateProperties templateProperties) {
		jasperReport = templateProperties.jasperReport;
		jasperLastModified = templateProperties.jasperLastModified;
		isRegression = templateProperties.isRegression;
		isStatisticsFilterSupported = templateProperties.isStatisticsFilterSupported;
		isTimeFilterSupported = templateProperties.isTimeFilterSupported;
		isCorrelation = templateProperties.isCorrelation;
	}

	@Override
	public void loadFromXml(Element element) throws LoadException {
		// getElementsByTagName matches at any depth below element, not just direct children.
		NodeList propertiesListElement = element.getElementsByTagName(getCollectionXmlTag());
		// More than one properties element is rejected; none is allowed and leaves everything
		// unchanged.
		if(propertiesListElement.getLength() > 1) {
			throw new LoadException("Incorrect XML format in properties list");
		}
		
		if(propertiesListElement.getLength() == 1) { //if no <properties> element, its IS A VALID case!
			Element propertyElement = (Element) propertiesListElement.item(0);
			
			NodeList propertyElements = propertyElement.getElementsByTagName(getXmlTag());					
			for (int i = 0; i < propertyElements.getLength(); i++)
			{
				String name = ((Element)propertyElements.item(i)).getAttribute("name");
				// Only the help context property is read; other property entries are ignored.
				if(name != null && name.equals("zentera.helpContext"))
					helpContextId = ((Element)propertyElements.item(i)).getAttribute("value");
			}	
		}		
	}

	@Override
	public String getCollectionXmlTag() {
		return "properties";
	}

	@Override
	public String getXmlTag() {
		return "property";
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		throw new UnsupportedOperationException("serializeToXml not implemented for " + this.getClass().getCanonicalName()); //$NON-NLS-1$
	}

}
