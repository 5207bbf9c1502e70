/*
 * Keeps database preferences in step with the WLAnalyticsPrefs.xml file in the instance directory.
 * Loading copies every entry element into the plug-in's preference store, and storing rewrites the
 * file from five database keys in the store. Both directions need the file to exist already, and
 * neither creates it.
 */
package com.zentera.webload.reporter.preferences;

import com.zentera.webload.reporter.Activator;
import com.zentera.webload.reporter.Configurator;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WlAnalyticsPrefs
{
	private Logger log = LoggerFactory.getLogger(WlAnalyticsPrefs.class);

	/**
	 * Throws FileNotFoundException when the file is absent and a plain IOException when XmlUtils
	 * returns no document.
	 */
	public void loadFromPrefs() throws IOException, LoadException
	{
		File PreferencesFile = getPreferencesFile();
		if (PreferencesFile == null) {
			throw new FileNotFoundException("Could not find file WLAnalyticsPrefs.xml");
		}

		Document document = XmlUtils.loadDocumentFromFile(PreferencesFile);
		if (document == null) {
			throw new IOException();
		}

		loadFromXml(document.getDocumentElement());
	}

	/**
	 * Returns null instead of throwing, so each caller picks its own exception type.
	 */
	private File getPreferencesFile()
	{
		File preferencesFile = new File(Configurator.getInstanceDirectoryPath(), "WLAnalyticsPrefs.xml");
		if (preferencesFile.exists()) {
			return preferencesFile;
		}
		log.debug("Could not find preference file {}", preferencesFile);
		return null;
	}

	private void loadFromXml(Element documentElement) throws LoadException
	{
		// The root element must be named "properties", or nothing is loaded.
		if (!documentElement.getNodeName().equals("properties")) {
			throw new LoadException("Could not load preferences, preferences Tag is missing");
		}

		// getElementsByTagName finds entry elements at any depth below the root, not only direct
		// children.
		NodeList preferenceNodes = documentElement.getElementsByTagName("entry");
		for (int i = 0; i < preferenceNodes.getLength(); i++) {
			if (preferenceNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element)preferenceNodes.item(i);
				String key = element.getAttribute("key");
				// Only the first child's value is read: <entry key="X">v</entry> gives "v", and an
				// empty element has no child, so it is logged and the store keeps its value.
				Node node = element.getFirstChild();
				if (node == null) {
					log.warn("Value for {} is missing in preference file", key);
				} else {
					String value = node.getNodeValue();
					// Any key found in the file is written to the store, not only the database
					// keys.
					Activator.getDefault().getPreferenceStore().setValue(key, value);
				}
			}
		}
	}

	/**
	 * The existing file is overwritten with only the keys from serializeToXml, so any other
	 * entries it held are not kept.
	 */
	public void storeToPrefs() throws SaveException
	{
		File PreferencesFile = getPreferencesFile();
		if (PreferencesFile == null) {
			throw new SaveException("File not found : WLAnalyticsPrefs.xml");
		}

		Document document = XmlUtils.createNewDocument();
		serializeToXml(document);

		XmlUtils.saveDocumentToFile(document, PreferencesFile);
	}

	private void serializeToXml(Document document)
	{
		// This array sets both which keys are saved and their order in the file.
		String[] databaseConfigurationStrings = {
			"DATABASE_NAME",
			"DATABASE_HOST",
			"DATABASE_PORT", "DATABASE_USERNAME",
			"DATABASE_PASSWORD" };

		Element propertiesElement = document.createElement("properties");
		for (String key : databaseConfigurationStrings) {
			Element entryElement = document.createElement("entry");
			entryElement.setAttribute("key", key);
			String value = Activator.getDefault().getPreferenceStore().getString(key);
			entryElement.setTextContent(value);
			propertiesElement.appendChild(entryElement);
		}
		document.appendChild(propertiesElement);
	}
}
