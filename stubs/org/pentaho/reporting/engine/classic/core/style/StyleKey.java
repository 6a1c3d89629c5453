/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.style;

import java.io.Serializable;

/**
 * The name of a style property.
 */
public final class StyleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public StyleKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
