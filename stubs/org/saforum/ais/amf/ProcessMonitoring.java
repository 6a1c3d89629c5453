/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * A framework service the project's handle does not offer (its getter throws UnsupportedOperationException).
 */
public interface ProcessMonitoring {
}
