/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.libraries.resourceloader;

/**
 * A loaded resource.
 */
public interface Resource {

    Object getResource();
}
