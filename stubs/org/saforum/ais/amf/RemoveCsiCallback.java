/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * Called by the framework to take a component service instance away from a component.
 */
public interface RemoveCsiCallback {

    void removeCsiCallback(long invocation, String componentName, String csiName, CsiDescriptor.CsiFlags csiFlags);
}
