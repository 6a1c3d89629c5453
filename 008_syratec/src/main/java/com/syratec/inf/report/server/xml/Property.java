/*
 * Named property for the functions section, whose value becomes the text content of a property
 * element.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Property extends FunctionsProperty {

	protected String value;
	
	public Property(String name, String value) {
		super(name);
		this.value = value;
	}

	
	@Override
	public Element createElement(Document doc) {
		// The result is stored in the inherited element field as well as returned; a null value
		// leaves the element with no text.
		element = super.createElement(doc);
		if ( value != null )
			element.setTextContent(value);
		return element;
	}
	
	@Override
	public String getElementName() {
		return "property";
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
