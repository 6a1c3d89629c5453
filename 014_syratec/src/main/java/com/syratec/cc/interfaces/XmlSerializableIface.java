/*
 * Gives implementing types default JAXB conversion to and from XML text. marshall writes the
 * object with a context built from getClassList. unmarshall parses text with the same classes into
 * a new instance and passes it to copy, where the implementer moves that state into the current
 * object. The static helpers build a new JAXBContext on every call.
 */
package com.syratec.cc.interfaces;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public interface XmlSerializableIface<T extends XmlSerializableIface> {

	/**
	 * Receives the freshly parsed instance from unmarshall; anything it throws reaches the caller
	 * wrapped in a JAXBException.
	 */
	void copy(T from) throws Exception;

	default Class[] getClassList() {
		return new Class[]{this.getClass()};
	}

	// marshall xml
	default String marshall() throws JAXBException {
		return marshall(this, getClassList());
	}

	/** Writes the object as XML with a JAXB context of the given classes. */
	static String marshall(Object object, Class[] classList) throws JAXBException {
		JAXBContext jaxbc = JAXBContext.newInstance(classList);

		Marshaller marshaller = jaxbc.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		// ASCII is declared as the output encoding, while toString() below turns the bytes back
		// into text with the platform default charset.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "ASCII");

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		marshaller.marshal(object, baos);

		return baos.toString();
	}

	// unmarshall xml
	@SuppressWarnings({"unchecked"})
	default void unmarshall(String xmlString) throws JAXBException {
		// Null text leaves the object unchanged instead of failing.
		if (xmlString == null) {
			return;
		}
		Object obj = read(xmlString, getClassList());

		try {
			copy((T) obj);
		} catch (Exception e) {
			throw new JAXBException(e);
		}
	}

	/** Reads the object that the XML text holds, with a JAXB context of the given classes. */
	static Object read(String xmlString, Class[] classList) throws JAXBException {
		JAXBContext jaxbc = JAXBContext.newInstance(classList);

		Unmarshaller unmarshaller = jaxbc.createUnmarshaller();
		// parser without DTD and external entity support
		XMLInputFactory xif = XMLInputFactory.newInstance();
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		Object obj;
		try {
			// The first attempt parses the text's bytes in the platform default charset; if that
			// throws, the text is parsed again as UTF-8 bytes, and a JAXBException from that
			// second attempt is not caught here but goes straight to the caller.
			obj = unmarshaller.unmarshal(xif.createXMLStreamReader(new ByteArrayInputStream(xmlString.getBytes())));
		} catch (JAXBException | XMLStreamException e) {
			try {
				obj = unmarshaller.unmarshal(xif.createXMLStreamReader(
						new ByteArrayInputStream(xmlString.getBytes("UTF-8"))));
			} catch (UnsupportedEncodingException | XMLStreamException e2) {
				throw new JAXBException(e2);
			}
		}
		return obj;
	}
}
