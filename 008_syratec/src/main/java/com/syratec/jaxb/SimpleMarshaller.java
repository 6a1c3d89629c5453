/*
 * Turns JAXB objects into XML text and reads text back through a StAX reader that refuses DTDs and
 * external entities. getInstance hands out one shared instance, and each call builds its own
 * factory, reader or marshaller from the given context.
 */
package com.syratec.jaxb;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Plain JAXB marshalling; the XML read may hold no DTD or external entities.
 */
public class SimpleMarshaller implements JaxbMarshaller {

	private static final SimpleMarshaller INSTANCE = new SimpleMarshaller();

	protected SimpleMarshaller() {
	}

	public static SimpleMarshaller getInstance() {
		return INSTANCE;
	}

	public static Unmarshaller getUnmarshaller(JAXBContext context) throws JAXBException {
		return context.createUnmarshaller();
	}

	@Override
	public Object unmarshall(JAXBContext context, String data) throws JAXBException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// With DTDs and external entities turned off, a document cannot pull in outside content or
		// expand declared entities while it is read.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		try {
			XMLStreamReader reader = factory.createXMLStreamReader(new StringReader(data));
			try {
				return getUnmarshaller(context).unmarshal(reader);
			} finally {
				reader.close();
			}
		} catch (XMLStreamException e) {
			// Reader errors are wrapped, so callers only ever handle JAXBException.
			throw new JAXBException("Cannot read the XML", e);
		}
	}

	@Override
	public String marshall(JAXBContext context, Object value) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();
		// The output is a Java string, so this setting only names UTF-8 in the XML declaration.
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		StringWriter out = new StringWriter();
		marshaller.marshal(value, out);
		return out.toString();
	}
}
