/*
 * Builds an import-parameter element that names a parameter and may give it an alias. Each
 * attribute is written only when its field is non-null, so a parameter made with the one-argument
 * constructor writes just name.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportParameter implements XMLElement {

	String name;
	String alias;

	public ImportParameter(String name) {
		this.name = name;
	}

	public ImportParameter(String name, String alias) {
		this(name);
		this.alias = alias;
	}

	public Element createElement(Document doc) {
		Element element = doc.createElement(getElementName());

		if (name != null)
			element.setAttribute("name", name);
		if (alias != null)
			element.setAttribute("alias", alias);

		return element;
	}

	public String getElementName() {
		return "import-parameter";

	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
