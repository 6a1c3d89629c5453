/*
 * A Report that serializes as "sub-report" and carries its query plus a list of import parameters.
 * createElement builds the base report element first, then appends one import-parameter child for
 * each non-null entry, so these come after everything the base wrote.
 */
package com.syratec.inf.report.server.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SubReport extends Report {

    final List<ImportParameter> importParameters = new ArrayList<ImportParameter>(5);

    public SubReport(String query) {
        setQuery(query);
    }

    public SubReport(String query, List<String> parameters) {
        this(query);
        // A null list simply leaves the subreport without constructor-supplied parameters.
        if (parameters != null) {
            for (String importParamName : parameters) {
                importParameters.add(new ImportParameter(importParamName));
            }
        }
    }

    @Override
    public Element createElement(Document doc) {

        Element element = super.createElement(doc);

        if (importParameters != null && importParameters.size() > 0) {
            for (ImportParameter importParameter : importParameters) {
                if (importParameter != null) {
                    element.appendChild(importParameter.createElement(doc));
                }
            }
        }

        return element;
    }

    @Override
    public String getElementName() {
        return "sub-report";
    }

    /**
     * Parameters added here are serialized after the ones from the constructor, in the order they
     * were added.
     */
    public void addImportParameter(String parameter) {
        importParameters.add(new ImportParameter(parameter));
    }
}
