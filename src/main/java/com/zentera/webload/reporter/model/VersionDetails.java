/*
 * Reads a gallery's format version, version number and version name from its XML file. load must
 * run before the getters, which until then return null, zero and null.
 */
package com.zentera.webload.reporter.model;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Version of a gallery, read from its Gallery.xml:
 * &lt;gallery&gt;&lt;versionDetails&gt;&lt;formatVersion&gt;4&lt;/formatVersion&gt;
 * &lt;versionNumber&gt;1&lt;/versionNumber&gt;&lt;versionName&gt;...&lt;/versionName&gt;
 * &lt;/versionDetails&gt;&lt;/gallery&gt;
 */
public class VersionDetails {

	/**
	 * A boxed Integer, so it stays null until a load succeeds.
	 */
	private Integer formatVersionNumber;
	private int versionNumber;
	private String versionName;

	public void load(File file) throws LoadException {
		Element root = XmlUtils.loadDocumentFromFile(file).getDocumentElement();
		NodeList details = root.getElementsByTagName("versionDetails");
		// The root must be "gallery" with exactly one "versionDetails" anywhere beneath it.
		if (!root.getNodeName().equals("gallery") || details.getLength() != 1) {
			throw new LoadException("Incorrect gallery version format in " + file);
		}
		Element detailsElement = (Element) details.item(0);
		try {
			// Parsed from trimmed text, so " 4 " gives 4, while "4.0" or an empty value throws
			// NumberFormatException, which becomes a LoadException.
			formatVersionNumber = Integer.valueOf(getText(detailsElement, "formatVersion", file));
			versionNumber = Integer.parseInt(getText(detailsElement, "versionNumber", file));
		} catch (NumberFormatException e) {
			throw new LoadException("Incorrect gallery version number in " + file, e);
		}
		versionName = getText(detailsElement, "versionName", file);
	}

	private static String getText(Element parent, String tag, File file) throws LoadException {
		NodeList nodes = parent.getElementsByTagName(tag);
		// The tag must occur exactly once at any depth under versionDetails; a missing or repeated
		// tag fails.
		if (nodes.getLength() != 1) {
			throw new LoadException("Missing " + tag + " in gallery version file " + file);
		}
		return nodes.item(0).getTextContent().trim();
	}

	public Integer getFormatVersionNumber() {
		return formatVersionNumber;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public String getVersionName() {
		return versionName;
	}
}
