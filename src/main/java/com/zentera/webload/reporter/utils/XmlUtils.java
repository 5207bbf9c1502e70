package com.zentera.webload.reporter.utils;

import com.zentera.webload.reporter.model.exceptions.LoadException;
import com.zentera.webload.reporter.model.exceptions.SaveException;
import com.zentera.webload.reporter.model.interfaces.XmlSerializable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A supporting class for dealing with XML activity of the application
 *
 *
 */
public class XmlUtils {

	
	/** 
	 * The shared parser and transformer
	 */
	static private DocumentBuilder  builder		 	= null;
	/**
	 * Lazily created and shared with no locking, so callers from several threads may race on
	 * creation and on use, since these JAXP objects are not thread-safe.
	 */
	static private Transformer		transformer 	= null;
	static private Logger log_s = LoggerFactory.getLogger(XmlUtils.class);
	

	/**
	 * Creates a new empty xml DOMDocument
	 * @return a new XML Document DOM object
	 */
	static public Document createNewDocument(){
		Document resdoc = null;
		try {
			DocumentBuilder builder = getDocumentBuilder(); 
			resdoc = builder.newDocument();
		} catch (TransformerException e) {
			log_s.error("Could not create new XML Document",e);
			return null;
		} 
		
		return resdoc;
	}
	
	/**
	 * get the XML Document Builder	
	 * @return
	 * @throws TransformerException 
	 */
	static private DocumentBuilder getDocumentBuilder() throws TransformerException{
		try{
			// The parser features are fixed on the first call only; later calls reuse that
			// builder.
			if(builder==null){
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setIgnoringElementContentWhitespace(true);
				// do not resolve external entities or DTDs
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builder = factory.newDocumentBuilder();
			}
			return builder;}
		catch(Exception e){
			// Configuration failures are wrapped so that callers only have to handle
			// TransformerException.
			throw new TransformerException(e);
		}
	}
	
	
	/**
	 * Create a lazy loaded static transformer 
	 **/
	static private Transformer getTransformer() throws TransformerConfigurationException {
		if (transformer == null) {
			TransformerFactory factory = TransformerFactory.newInstance();
			transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Processor-specific key for a 2-space indent; other processors may ignore it.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		}
		return transformer;
	}
	
	/**
	 * Saves the specified DOM document to be displayed as a String
	 * @param document Document to be saved
	 * @throws SaveException anything goes wrong 
	 */
	public static String saveDocumentToString(Document document) throws SaveException{
		byte[] bytes = (byte[]) null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			
			StreamResult result = new StreamResult(outputStream);
			Transformer t = getTransformer();
			t.transform(new DOMSource(document), result);
			
			bytes= outputStream.toByteArray();
			outputStream.close();
			}
		catch (Exception e){
			throw new SaveException("Error saving file", e);
		}
		// Decodes as UTF-8, the encoding the transformer declares by default.
		return new String(bytes, StandardCharsets.UTF_8);
	}

	
	/**
	 * Saves the specified DOM document to the specified file. 
	 * @param document Document to be saved
	 * @param file     where to save it
	 * @throws SaveException anything goes wrong 
	 */
	public static void saveDocumentToFile(Document document, File file) throws SaveException{
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			
			StreamResult result = new StreamResult(outputStream);
			Transformer t = getTransformer();
			t.transform(new DOMSource(document), result);
			
			// Skipped when transform throws, which leaves the file stream open.
			outputStream.close();
			} 
		catch (Exception e){
			throw new SaveException("Error saving file", e);
		}
	}
		
		
	/**
	 * Loads an XML Document as a DOM Document from the specified file
	 * @param file  File to be loaded
	 * @return the loaded Document
	 * @throws LoadException Error loading it
	 */
	public static Document loadDocumentFromFile(File file) throws LoadException{
		// A null file is a programming error, so it throws IllegalArgumentException instead of
		// LoadException.
		if(file==null) throw new IllegalArgumentException("Cannot load null file");
		if (!file.isFile()){
			Exception e = new FileNotFoundException(file.getAbsolutePath());
			throw new LoadException(e);
		}
		
		// we're good to load the file.  Let's parse it and store the document
		Document document = null;
		try {
			DocumentBuilder builder = getDocumentBuilder();
			document = builder.parse(file);
		}
		catch (Exception e){
			String msg = "Error loading file: " + file.getAbsolutePath();
			log_s.error(msg, e);
			throw new LoadException(msg, e);
		}
		return document;
	}
	
	/**
	 * Serializes a given list into a <Plural>
	 * @param items List with items
	 * @param parent Parent item
	 * @param document Parent document
	 */
	public static void serializeList(List<? extends XmlSerializable> items, Element parent, Document document) {
		if(items==null || items.isEmpty()) return;
		
		// The first item sets the wrapper tag for the whole list, so all items are expected to
		// share that collection tag.
		Element collectionElement = document.createElement(items.get(0).getCollectionXmlTag());
		for(XmlSerializable item : items){
			item.serializeToXml(collectionElement,document);
		}
		parent.appendChild(collectionElement);
	}

	/**
	 * loads a given list from <plural>
	 * @param element
	 * @param elementClass
	 * @return List of objects, or null if the collection element is missing 
	 * @throws LoadException
	 */
	public static <T extends XmlSerializable> List<T> loadList(final Element element,Class<T> elementClass) throws LoadException {
		try {
			// An instance made with the no-argument constructor, used only to read the tag names.
			T dummySerializable = elementClass.newInstance();
			// Searches all descendants, not just direct children, so a nested list with the same
			// tag also counts toward this total.
			NodeList collectionNodeList = element.getElementsByTagName(dummySerializable.getCollectionXmlTag());
			List<T> returnList = null;
			
			// More than one wrapper is rejected; none gives null, not an empty list.
			if (collectionNodeList.getLength() > 1)
				throw new LoadException("Incorrect XML format in " + dummySerializable.getCollectionXmlTag());
			else if (collectionNodeList.getLength() == 1){
				returnList = new ArrayList<T>(5);
				Element measurements = (Element) collectionNodeList.item(0);	
				// Also matches descendants at any depth, so nested elements with the same tag
				// become extra items.
				NodeList itemNodeList = measurements.getElementsByTagName(dummySerializable.getXmlTag());
				for(int i = 0; i < itemNodeList.getLength(); i++){
					T serializable = elementClass.newInstance();
					serializable.loadFromXml((Element)itemNodeList.item(i));
					returnList.add(serializable);
				}
			}
			return returnList;	
		} catch (InstantiationException e) {
			throw new LoadException("Error loading from XML",e);
		} catch (IllegalAccessException e) {
			throw new LoadException("Error loading from XML",e);
		}
	}

}
