package com.zentera.webload.reporter.model.interfaces;

import com.zentera.webload.reporter.model.exceptions.LoadException;

import org.w3c.dom.Element;

/**
 * An element remembered in a history (recent reports, the sessions of a report). Such elements
 * are stored one by one and are built from their XML element by their constructor, so the
 * collection tag and loadFromXml are optional.
 */
public interface IHistorical extends XmlSerializable {

	/**
	 * Null because history elements are written one by one and never under a list tag.
	 */
	@Override
	public default String getCollectionXmlTag() {
		return null;
	}

	@Override
	public default void loadFromXml(Element element) throws LoadException {
		throw new LoadException("Loaded by its constructor: " + getClass().getSimpleName());
	}
}
