/*
 * Checks how IHistorical behaves for an anonymous implementation that supplies only a tag and an
 * empty serializer. Its collection tag is null, and loading from XML throws LoadException, here
 * with a null element.
 */
package com.zentera.webload.reporter.model.interfaces;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zentera.webload.reporter.model.exceptions.LoadException;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class IHistoricalTest {

	@Test
	void elementsBuiltByConstructorHaveNoCollectionAndRefuseLoad() {
		IHistorical historical = new IHistorical() {
			public String getXmlTag() {
				return "sessionData";
			}

			public void serializeToXml(Element parent, Document document) {
			}
		};
		assertNull(historical.getCollectionXmlTag());
		assertThrows(LoadException.class, () -> historical.loadFromXml(null));
	}
}
