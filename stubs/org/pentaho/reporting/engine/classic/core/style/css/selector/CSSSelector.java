/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.style.css.selector;

/**
 * Selects elements by namespace and element name (null: any namespace).
 */
public class CSSSelector {

    private final String namespaceURI;
    private final String elementName;

    CSSSelector(String namespaceURI, String elementName) {
        this.namespaceURI = namespaceURI;
        this.elementName = elementName;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getElementName() {
        return elementName;
    }
}
