/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core.util;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.DataRow;

/**
 * The parameter values of a report by name.
 */
public class ReportParameterValues implements DataRow {

    private final Map<String, Object> values = new HashMap<>();

    public void put(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public Object get(String name) {
        return values.get(name);
    }
}
