/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A report element; a field element names the data-row column it shows in its "field" attribute.
 */
public class Element {

    public static final String CORE_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/attributes/core";

    private final Map<String, Object> attributes = new HashMap<>();
    private boolean visible = true;

    public void setAttribute(String namespace, String name, Object value) {
        attributes.put(namespace + "#" + name, value);
    }

    public Object getAttribute(String namespace, String name) {
        return attributes.get(namespace + "#" + name);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
