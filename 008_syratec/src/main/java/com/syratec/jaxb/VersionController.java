package com.syratec.jaxb;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Decides, from the version written in a document, whether the document needs correcting while
 * it is unmarshalled (as the unmarshal listener) and after.
 */
public abstract class VersionController extends Unmarshaller.Listener {

	/**
	 * @param version the version found in the document, null when it has none
	 * @return whether the document is of a version to correct
	 * @throws VersionViolationJAXBException when documents of that version cannot be read
	 */
	public abstract boolean onVersionDetected(String version) throws JAXBException;

	/** The object to use in place of the one unmarshalled from a document to correct. */
	public abstract Object afterUnmarshal(Object result) throws JAXBException;
}
