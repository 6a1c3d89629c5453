/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.function;

/**
 * The smallest numeric value of a field; it restarts when the named group starts (null: no value).
 */
public class ItemMinFunction extends ItemExtremeFunction {

    private static final long serialVersionUID = 1L;

    @Override
    protected boolean replaces(int comparison) {
        return comparison < 0;
    }
}
