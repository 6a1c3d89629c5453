/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * Called by the framework to assign an HA state to a component for a component service instance.
 */
public interface SetCsiCallback {

    void setCsiCallback(long invocation, String componentName, HaState haState, CsiDescriptor csiDescriptor);
}
