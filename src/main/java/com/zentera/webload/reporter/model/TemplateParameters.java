/*
 * Converts global report parameters between an XML string and Parameter objects through one lazily
 * created instance. getParametersArray parses a string, parametersListAsString writes one, and
 * getDefaultParameters parses the resource read by getDefualtParametersString. Every read, parse
 * or write failure reaches the caller as a LoadException.
 */
package com.zentera.webload.reporter.model;

import com.zentera.webload.reporter.Messages;
import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.gallery.Parameter;
import com.zentera.webload.reporter.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The global report parameters, kept as an XML string ("parameters" root, one "parameter" element
 * each) in the REPORT_PARAMETERS preference. The defaults ship as the resource
 * TemplateParameters.xml beside this class.
 */
public class TemplateParameters {

	private static TemplateParameters instance;

	private TemplateParameters() {
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized TemplateParameters getInstance() {
		if (instance == null) {
			instance = new TemplateParameters();
		}
		return instance;
	}

	public List<Parameter> getParametersArray(String parametersString) throws LoadException {
		// Null, empty or whitespace-only input is rejected as badly formatted before any parsing.
		if (StringUtils.isBlank(parametersString)) {
			throw new LoadException(Messages.TemplateParameters_IncorrectXmlFormat);
		}
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Any DOCTYPE declaration makes the parse fail, and that failure becomes a
			// LoadException below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(parametersString)));
		} catch (Exception e) {
			throw new LoadException(Messages.TemplateParameters_ErrorReadingParameters, e);
		}
		Element root = document.getDocumentElement();
		// Only the root name is checked; a well-formed document with another root is rejected.
		if (!root.getNodeName().equals("parameters")) {
			throw new LoadException(Messages.TemplateParameters_IncorrectXmlFormat);
		}
		List<Parameter> parameters = new ArrayList<Parameter>();
		// Finds "parameter" elements at any depth, in document order; a root without them gives an
		// empty list.
		NodeList parameterNodes = root.getElementsByTagName("parameter");
		for (int i = 0; i < parameterNodes.getLength(); i++) {
			Parameter parameter = new Parameter();
			parameter.loadFromXml((Element) parameterNodes.item(i));
			parameters.add(parameter);
		}
		return parameters;
	}

	public List<Parameter> getDefaultParameters() throws LoadException {
		return getParametersArray(getDefualtParametersString());
	}

	public String getDefualtParametersString() throws LoadException {
		// The name is resolved relative to this class's package.
		InputStream stream = TemplateParameters.class.getResourceAsStream("TemplateParameters.xml");
		if (stream == null) {
			throw new LoadException(Messages.TemplateParameters_ParametersResourceNotFound);
		}
		// The stream is closed even when reading fails, and its bytes are decoded as UTF-8.
		try (InputStream in = stream) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new LoadException(Messages.TemplateParameters_ErrorReadingParameters, e);
		}
	}

	public String parametersListAsString(List<Parameter> parameters) throws LoadException {
		Document document = XmlUtils.createNewDocument();
		Element root = document.createElement("parameters");
		document.appendChild(root);
		for (Parameter parameter : parameters) {
			parameter.serializeToXml(root, document);
		}
		try {
			return XmlUtils.saveDocumentToString(document);
		} catch (SaveException e) {
			throw new LoadException(Messages.TemplateParameters_ErrorReadingParameters, e);
		}
	}
}
