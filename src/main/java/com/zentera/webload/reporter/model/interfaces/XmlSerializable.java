package com.zentera.webload.reporter.model.interfaces;

import com.zentera.webload.reporter.model.exceptions.LoadException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A model element that is saved to and loaded from XML. Implementations keep a public no-argument
 * constructor, so XmlUtils.loadList can create them.
 */
public interface XmlSerializable {

	/**
	 * @return the tag of the element that holds a list of these elements
	 */
	public String getCollectionXmlTag();

	/**
	 * @return the tag of one element
	 */
	public String getXmlTag();

	public void loadFromXml(Element element) throws LoadException;

	/**
	 * Writes this element under the parent. A report, a session and a report link also take a
	 * null parent: a report's element then becomes the document's root, the others are only
	 * adopted into the document. The other elements need a parent.
	 */
	public void serializeToXml(Element parent, Document document);
}
