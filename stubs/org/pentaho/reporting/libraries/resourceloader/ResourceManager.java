/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.resourceloader;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.PlainReportRenderer;

/**
 * Creates resources from raw data; the stand-in knows one kind: a MasterReport from the bytes of
 * a report template.
 */
public class ResourceManager {

    public Resource createDirectly(Object data, Class<?> target) {
        if (target != MasterReport.class || !(data instanceof byte[])) {
            throw new IllegalArgumentException("Cannot create " + target + " from " + data);
        }
        final MasterReport report = PlainReportRenderer.readTemplate((byte[]) data);
        return () -> report;
    }
}
