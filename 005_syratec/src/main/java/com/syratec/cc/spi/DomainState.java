/*
 * Lifecycle states a domain deployment can report, including transitional, failed and unknown
 * values.
 */
package com.syratec.cc.spi;

public enum DomainState {
    UNDEPLOYED,
    UNDEPLOYING,
    DEPLOYING,
    DEPLOYED,
    FAILED,
    UNKNOWN
}
