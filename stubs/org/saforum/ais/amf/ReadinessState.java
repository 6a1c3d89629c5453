/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * Whether a service unit can take assignments.
 */
public enum ReadinessState {
    /**
     * The spec also defines STOPPING.
     */
    OUT_OF_SERVICE,
    IN_SERVICE
}
