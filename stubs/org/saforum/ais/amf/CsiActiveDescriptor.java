/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * State details of an active assignment.
 */
public class CsiActiveDescriptor {

    /**
     * Why the active assignment is made.
     */
    public enum TransitionDescriptor {
        /**
         * The spec also has QUIESCED, NOT_QUIESCED and STILL_ACTIVE.
         */
        NEW_ASSIGN
    }

    public TransitionDescriptor transitionDescriptor;

    public String activeComponentName;
}
