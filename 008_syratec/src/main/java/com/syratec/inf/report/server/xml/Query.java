/*
 * Immutable named query: createElement emits a query element with the name as an attribute and the
 * query string as its text.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Query implements XMLElement{

	final String name;
	final String query;

	public Query(String name, String query) {
		super();
		this.name = name;
		this.query = query;
	}

	public Element createElement(Document doc) {

		Element element = doc.createElement(getElementName());

		if ( name != null ) 
			element.setAttribute("name", name);
		
		// Text content is escaped when serialised, so a query containing < or & needs no manual
		// quoting.
		if ( query != null )
			element.setTextContent(query);
		
		return element;
	}

	public String getElementName() {
		return "query";
	}

	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}
}
