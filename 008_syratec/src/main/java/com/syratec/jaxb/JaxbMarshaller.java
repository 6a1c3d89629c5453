package com.syratec.jaxb;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Turns objects of a JAXB context into XML text and back.
 */
public interface JaxbMarshaller {

	/**
	 * The context is passed with each call, so one marshaller serves every context.
	 */
	Object unmarshall(JAXBContext context, String data) throws JAXBException;

	String marshall(JAXBContext context, Object value) throws JAXBException;
}
