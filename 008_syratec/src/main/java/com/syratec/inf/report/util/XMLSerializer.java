package com.syratec.inf.report.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Writes objects as XML and reads them back through JAXB; classes names the classes the context
 * must know (the root class and the classes held in fields typed Object).
 */
public final class XMLSerializer {

	private XMLSerializer() {
	}

	public static String toXML(Object value, Class<?>[] classes, boolean formatted) throws JAXBException {
		// Each call builds a new context from the given classes.
		Marshaller marshaller = JAXBContext.newInstance(classes).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, formatted);
		// The output is a String, so the encoding only shows in the XML declaration.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter out = new StringWriter();
		marshaller.marshal(value, out);
		return out.toString();
	}

	/** Reads without DTDs or external entities. */
	public static Object fromXML(String xml, Class<?>[] classes) throws JAXBException {
		Unmarshaller unmarshaller = JAXBContext.newInstance(classes).createUnmarshaller();
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			return unmarshaller.unmarshal(xif.createXMLStreamReader(new StringReader(xml)));
		} catch (XMLStreamException e) {
			// Wrapped so that callers handle only JAXBException.
			throw new JAXBException(e);
		}
	}
}
