/*
 * Stand-in for the SA Forum AIS Java binding (org.saforum.ais): no registry serves it.
 * Only the members the project calls; the HA manager of 008 (com.syratec.ha) is the availability framework.
 */
package org.saforum.ais;

/**
 * Result of an invocation, returned by a component to the availability framework.
 */
public enum AisStatus {
    /**
     * The spec defines further codes, ERR_VERSION among them.
     */
    OK,
    ERR_INIT,
    ERR_INTERRUPT,
    ERR_INVALID_PARAM,
    ERR_UNAVAILABLE,
    ERR_NOT_SUPPORTED,
    ERR_EXIST,
    ERR_NOT_EXIST,
    ERR_FAILED_OPERATION,
    ERR_LIBRARY,
    ERR_BAD_HANDLE,
    ERR_NO_MEMORY,
    ERR_NO_RESOURCES,
    ERR_TIMEOUT,
    ERR_TRY_AGAIN
}
