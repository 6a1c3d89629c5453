/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais.amf): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais.amf;

/**
 * HA state the framework assigns to a component for a component service instance.
 */
public enum HaState {
    ACTIVE(1),
    STANDBY(2),
    QUIESCED(3),
    QUIESCING(4);

    private final int value;

    HaState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
