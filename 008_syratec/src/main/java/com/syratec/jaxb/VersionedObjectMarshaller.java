/*
 * Turns an XML string into a JAXB object while letting a VersionController react to the document's
 * version. The string is parsed into a DOM tree, and a single "version" element's trimmed text, or
 * null, is passed to the controller. If the controller returns true, it is attached as the
 * unmarshaller's listener and post-processes the result. Marshalling is delegated unchanged.
 */
package com.syratec.jaxb;

import com.syratec.util.xml.XmlUtils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides capabilities for unmarshalling of data where version logic is 
 * applied and required to perform transformations and version check. 
 */
public class VersionedObjectMarshaller implements JaxbMarshaller {

	/**
	 * Shared by every call on this instance.
	 */
	private final VersionController listener;
	
	private VersionedObjectMarshaller(VersionController listener) {
		this.listener = listener;
	}
	
	/**
	 * Creates instance of the marshaller.
	 */
	public static VersionedObjectMarshaller createInstance(VersionController listener) {
		return new VersionedObjectMarshaller(listener);
	}

	@Override
	public Object unmarshall(JAXBContext context, String data) throws JAXBException {
		Unmarshaller unmarshaller = SimpleMarshaller.getUnmarshaller(context);
		Exception exception = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = XmlUtils.getDocumentBuilderFactory();
			documentBuilderFactory.setNamespaceAware(true);
			String version = null;
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document doc = documentBuilder.parse(new InputSource(new StringReader(data)));
			Element element = doc.getDocumentElement();
			if (element != null) {
				// Searches all descendants, not only direct children; zero or several matches (for
				// example two nested version elements) leave version null.
				NodeList nodes = element.getElementsByTagName("version");
				if (nodes.getLength() == 1) {
					version = ((Element)nodes.item(0)).getTextContent().trim();
					// Whitespace-only text such as "  " trims to empty and is reported as null.
					if (version != null && version.length() == 0) {
						version = null;
					}
				}
			}
			boolean isVersionToCorrect = listener.onVersionDetected(version);
			if (isVersionToCorrect) {
				unmarshaller.setListener(listener);
			}
			Object result = unmarshaller.unmarshal(doc);
			if (isVersionToCorrect) {
				// The controller may return a different object, which replaces the unmarshalled
				// one.
				result = listener.afterUnmarshal(result);
			}
			return result;
		} catch (IOException ioe) {
			exception = ioe;
		} catch (ParserConfigurationException pce) {
			exception = pce;
		} catch (SAXException se) {
			exception = se;
		}
		// Reached only after a parse or configuration failure; a JAXBException from unmarshal
		// propagates directly.
		throw new JAXBException("Cannot unmarshal due to error ", exception);
	}

	@Override
	public String marshall(JAXBContext context, Object value) throws JAXBException {
		return SimpleMarshaller.getInstance().marshall(context, value);
	}

}
