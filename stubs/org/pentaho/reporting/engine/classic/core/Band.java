/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A part of the report (item band, report footer) holding elements in order.
 */
public class Band extends Element {

    private final List<Element> elements = new ArrayList<>();

    public void addElement(Element element) {
        elements.add(element);
    }

    public List<Element> getElements() {
        return Collections.unmodifiableList(elements);
    }
}
