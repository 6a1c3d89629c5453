/*
 * Builds a function element with optional class and name attributes. When properties have been
 * added, it also gets a nested properties element with one child per property. createElement
 * stores the element it builds, and getElement returns that element, so getElement returns null
 * until createElement has run.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Function implements XMLElement {
	// function element
	protected Element element;
	// function class
	protected String className;
	// function name
	protected String name;
	// function properties
	protected Vector<Property> properties = new Vector<Property>();
	/**
	 * Copies only the class name and name from the template, not its properties. A null template
	 * gives a function with both unset.
	 */
	public static Function newInstance (Function templateFunction) {
		Function result;
		if (templateFunction == null) 
			result = new Function(null, null);
		else
			result = new Function(templateFunction.className, templateFunction.name);
		return result;
	}
	
	public Function(String className, String name) {
		this.className = className;
		this.name = name;
	}


	public Element createElement(Document doc) {
		element = doc.createElement(getElementName());
		if( className != null )
			element.setAttribute("class", className);
		if( name != null )
			element.setAttribute("name", name);

		// An empty property list produces no properties wrapper at all.
		if (properties.size() != 0) {
			Element props = doc.createElement("properties");
			for (Property functionProperty : properties) {
				props.appendChild(functionProperty.createElement(doc));
			}
			element.appendChild(props);
		}

		return element;
	}
	
	public Element getElement() {
		return element;
	}

	public String getElementName() {
		return "function";
	}

	// context shortcuts:
	public void addProperty(Property property) {
		properties.add(property);
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
