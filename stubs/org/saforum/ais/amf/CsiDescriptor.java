/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * Describes the component service instance an HA state is assigned for.
 */
public class CsiDescriptor {

    /**
     * Which components an assignment or removal targets.
     */
    public enum CsiFlags {
        /**
         * The spec also has TARGET_ALL.
         */
        ADD_ONE,
        TARGET_ONE
    }

    public CsiFlags csiFlags;

    public String csiName;

    public CsiActiveDescriptor csiStateDescriptor;
}
