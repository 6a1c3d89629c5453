/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.style;

public final class TextStyleKeys {

    public static final StyleKey FONT = new StyleKey("font-face");

    private TextStyleKeys() {
    }
}
