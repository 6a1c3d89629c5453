package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named entry of the functions section (a property or a property reference); the name is
 * written as the "name" attribute.
 */
public abstract class FunctionsProperty implements XMLElement {

	/**
	 * Set by createElement, so it holds the most recently created element.
	 */
	protected Element element;
	protected String name;

	public FunctionsProperty(String name) {
		this.name = name;
	}

	public Element createElement(Document doc) {
		// Each call replaces the element that getElement returns; it is null before the first
		// call.
		element = doc.createElement(getElementName());
		if (name != null)
			element.setAttribute("name", name);
		return element;
	}

	public Element getElement() {
		return element;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
