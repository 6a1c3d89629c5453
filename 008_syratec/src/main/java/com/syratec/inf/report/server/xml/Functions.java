/*
 * Builds the functions element, with the property references first and then the function
 * declarations, each made by its own createElement. Functions sit in a HashSet, so their output
 * order is not fixed. Function does not override equals or hashCode, so only a repeated add of the
 * same instance is dropped.
 */
package com.syratec.inf.report.server.xml;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Functions implements XMLElement {

	protected Element element;

	// property references
	protected Vector<PropertyRef> properties = new Vector<PropertyRef>();
	// function declaration
	protected Set<Function> functions = new HashSet<Function>();

	public Functions() {
	}

	public Element createElement(Document doc) {
		element = doc.createElement(getElementName());

		for (PropertyRef propertyRef : properties) {
			element.appendChild(propertyRef.createElement(doc));
		}
		for (Function function : functions) {
			element.appendChild(function.createElement(doc));
		}

		return element;
	}

	public Element getElement() {
		return element;
	}

	public String getElementName() {
		return "functions";
	}

	// context shortcuts:
	public void addProperty(PropertyRef property) {
		properties.add(property);
	}

	public void addFunction(Function function) {
		functions.add(function);
	}

}
