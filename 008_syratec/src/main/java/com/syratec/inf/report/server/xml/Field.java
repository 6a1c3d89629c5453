package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A field a group breaks on; its name is written as the element's text content.
 */
public class Field implements XMLElement {

	String fieldName;

	public Field(String fieldName) {
		this.fieldName = fieldName;
	}

	public Element createElement(Document doc) {
		Element element = doc.createElement(getElementName());
		// A null name gives an empty element.
		if (fieldName != null)
			element.setTextContent(fieldName);
		return element;
	}

	public String getElementName() {
		return "field";
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public String toString() {
		return fieldName;
	}
}
