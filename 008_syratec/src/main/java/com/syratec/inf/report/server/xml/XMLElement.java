package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Contract for objects that write themselves as DOM elements owned by the given document.
 */
public interface XMLElement {
	/**
	 * Creates the XML element for this object.
	 * @param doc document that owns the element
	 * @return the created element
	 */
    public Element createElement(Document doc);

	/**
	 * Returns XML element name
	 * @return String
	 */
    public String getElementName();
}
