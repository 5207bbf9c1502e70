/*
 * Records one recently used project by the path of its file. A link is built either from a File,
 * keeping its absolute path, or from a stored XML element, whose file attribute must not be blank.
 * Equality and hashing compare the path string only; RecentHistoryHolder relies on this when it
 * drops repeated entries.
 */
package com.zentera.webload.reporter.model.recent;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.interfaces.IHistorical;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A recently used project file; links are equal when they name the same file.
 */
public class RecentProjectLink implements IHistorical {

	private String projectFile;

	/**
	 * The absolute path is stored, so a link built from a File compares by the same full-path form
	 * that is written to XML.
	 */
	public RecentProjectLink(File projectFile) {
		this.projectFile = projectFile.getAbsolutePath();
	}

	public RecentProjectLink(Element element) throws LoadException {
		projectFile = element.getAttribute("file");
		// isBlank rejects a missing, empty or whitespace-only attribute.
		if (StringUtils.isBlank(projectFile)) {
			throw new LoadException("Could not load recent project, file attribute can not be empty");
		}
	}

	public String getProjectFile() {
		return projectFile;
	}

	/**
	 * The project name: the file name without its extension.
	 */
	public String getName() {
		// For example, "/work/demo.proj" gives "demo".
		return FilenameUtils.getBaseName(projectFile);
	}

	@Override
	public String getXmlTag() {
		return "projectLink";
	}

	@Override
	public void serializeToXml(Element parent, Document document) {
		Element element = document.createElement(getXmlTag());
		element.setAttribute("file", projectFile);
		parent.appendChild(element);
	}

	@Override
	public int hashCode() {
		// This matches equals: only the exact path string counts, and the comparison is
		// case-sensitive.
		return projectFile.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		return projectFile.equals(((RecentProjectLink) obj).projectFile);
	}
}
