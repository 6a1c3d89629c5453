/*
 * Builds DOM parser factories and builders that reject any XML with a DOCTYPE and resolve no
 * external entities or XIncludes. Each call makes a new factory, so a caller can change its own
 * factory without affecting others.
 */
package com.syratec.util.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML parsers that read no external entities or DTDs (safe for XML from outside).
 */
public final class XmlUtils {

	private XmlUtils() {
	}

	public static DocumentBuilderFactory getDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// setFeature throws ParserConfigurationException when the JAXP implementation lacks a
		// feature, so a factory missing any of these settings is never returned.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		return getDocumentBuilderFactory().newDocumentBuilder();
	}
}
