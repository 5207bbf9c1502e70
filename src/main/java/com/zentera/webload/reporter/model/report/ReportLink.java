/*
 * Holds one sub-report file name of a project and moves it to and from the "file" attribute of a
 * "reportLink" XML element. Equality and hashing use only that name. A link built from just a name
 * therefore matches a stored link with the same name, which is how the project's sub-report rename
 * finds its entry with indexOf.
 */
package com.zentera.webload.reporter.model.report;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.IHistorical;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportLink implements IHistorical {
	private String reportFile;

	public ReportLink(Element recentElement) throws LoadException {
		loadFromXml(recentElement);
	}

	/**
	 * Constructor.
	 * @param fileName Name of the file.
	 */
	public ReportLink(String fileName) {
		this.reportFile = fileName;
	}

	/**
	 * get reportFile.
	 *
	 * @return
	 */
	public String getReportFile() {
		return reportFile;
	}

	/**
	 * set reportFile.
	 *
	 * @param reportFile
	 */
	public void setReportFile(String reportFile) {
		this.reportFile = reportFile;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCollectionXmlTag() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getXmlTag() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadFromXml(Element element) throws LoadException {
		if (element == null) {
			throw new LoadException("Could not load Report, element is null");
		}
		// The DOM getAttribute call gives an empty string when the attribute is missing, so the
		// blank check below rejects both a missing and an all-whitespace value.
		reportFile = element.getAttribute("file");

		if (StringUtils.isBlank(reportFile)) {
			throw new LoadException("Could not load Report, file attribute can not be empty");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void serializeToXml(Element parent, Document document) {
		if (document == null) {
			return;
		}

		Element element = document.createElement("reportLink");
		element.setAttribute("file", reportFile);
		if (parent != null) {
			parent.appendChild(element);
		}
		else {
			// With no parent, the element is only adopted by the document and is not attached
			// anywhere in its tree.
			document.adoptNode(element);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((reportFile == null) ? 0 : reportFile.hashCode());
		return result;
	}

	/**
	 * Two links are equal when both names are null or the names match exactly, with case counted;
	 * this agrees with hashCode, which hashes a null name as 0.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ReportLink other = (ReportLink)obj;
		if (reportFile == null) {
			if (other.reportFile != null) {
				return false;
			}
		}
		else if (!reportFile.equals(other.reportFile)) {
			return false;
		}
		return true;
	}
}
