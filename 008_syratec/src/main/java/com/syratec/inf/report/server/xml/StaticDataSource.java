/*
 * Serializes a static data source as a "static-datasource" DOM element. createElement sets the
 * namespace attribute when xmlns is non-null, then appends one child element for each Query given
 * to addQuery, in the order they were added.
 */
package com.syratec.inf.report.server.xml;

import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StaticDataSource
        implements XMLElement {

    String xmlns = "http://jfreereport.sourceforge.net/namespaces/datasources/static";
    Collection<Query> queries = new Vector<Query>();

    public StaticDataSource() {
    }

    @Override
    public Element createElement(Document doc) {

        Element element = doc.createElement(getElementName());
        if (xmlns != null) {
            element.setAttribute("xmlns", xmlns);
        }
        for (Query query : queries) {
            element.appendChild(query.createElement(doc));
        }
        return element;
    }

    public void addQuery(Query q) {
        queries.add(q);
    }

    @Override
    public String getElementName() {
        return "static-datasource";
    }
}
