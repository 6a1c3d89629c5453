/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.elementfactory;

import java.awt.geom.Dimension2D;

import org.pentaho.reporting.engine.classic.core.Element;

/**
 * Builds a text field element showing the named data-row field.
 */
public class TextFieldElementFactory {

    private String fieldname;
    private Boolean dynamicHeight;
    private Dimension2D minimumSize;

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public void setDynamicHeight(Boolean dynamicHeight) {
        this.dynamicHeight = dynamicHeight;
    }

    public void setMinimumSize(Dimension2D minimumSize) {
        this.minimumSize = minimumSize;
    }

    public Element createElement() {
        Element element = new Element();
        element.setAttribute(Element.CORE_NAMESPACE, "field", fieldname);
        element.setAttribute(Element.CORE_NAMESPACE, "dynamic-height", dynamicHeight);
        element.setAttribute(Element.CORE_NAMESPACE, "min-size", minimumSize);
        return element;
    }
}
