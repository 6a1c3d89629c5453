package com.syratec.jaxb;

import javax.xml.bind.JAXBException;

/**
 * A document is of a version that cannot be read.
 */
public class VersionViolationJAXBException extends JAXBException {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown by a VersionController when a document's version cannot be read.
	 */
	public VersionViolationJAXBException(String message) {
		super(message);
	}
}
