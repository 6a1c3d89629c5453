/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

/**
 * How pending callbacks are dispatched; the project's handle does not dispatch, so none are used.
 */
public enum DispatchFlags {
}
