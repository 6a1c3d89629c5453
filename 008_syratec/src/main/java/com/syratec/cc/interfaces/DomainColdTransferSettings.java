/*
 * Immutable cold transfer settings with an inclusive allowed timeout range in milliseconds. The
 * constructor stores any timeout unchecked, so validate must be called before the value is relied
 * on. The range bounds are public constants. Equality and hash cover the timeout, the timeout
 * action and the agent override flag.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * Cold transfer settings of a domain: how long (ms) a transferred call may wait, what happens
 * then, and whether agents may change these per transfer.
 */
public class DomainColdTransferSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The agents' timeout field takes minutes and seconds, so one second up to 59:59. */
    public static final int MIN_TRANSFER_TIMEOUT = 1000;
    /**
     * (59 * 60 + 59) * 1000 = 3599 * 1000 = 3,599,000 ms, the 59:59 upper bound.
     */
    public static final int MAX_TRANSFER_TIMEOUT = (59 * 60 + 59) * 1000;

    private final int transferTimeout;
    private final ActionOnTransferTimeoutType actionOnTimeout;
    private final boolean agentCanSetTimeoutSettings;

    public DomainColdTransferSettings(int transferTimeout, ActionOnTransferTimeoutType actionOnTimeout,
                                      boolean agentCanSetTimeoutSettings) {
        this.transferTimeout = transferTimeout;
        this.actionOnTimeout = actionOnTimeout;
        this.agentCanSetTimeoutSettings = agentCanSetTimeoutSettings;
    }

    public int getTransferTimeout() {
        return transferTimeout;
    }

    public ActionOnTransferTimeoutType getActionOnTimeout() {
        return actionOnTimeout;
    }

    public boolean getAgentCanSetTimeoutSettings() {
        return agentCanSetTimeoutSettings;
    }

    public void validate() throws TransferTimeoutOutOfRangeException {
        // Both ends are inclusive: 1000 and 3,599,000 pass, while 999 or a full hour of 3,600,000
        // throws; zero and negative values fail the lower check.
        if (transferTimeout < MIN_TRANSFER_TIMEOUT || transferTimeout > MAX_TRANSFER_TIMEOUT) {
            throw new TransferTimeoutOutOfRangeException("Transfer timeout " + transferTimeout
                    + " ms is out of range " + MIN_TRANSFER_TIMEOUT + ".." + MAX_TRANSFER_TIMEOUT + " ms");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DomainColdTransferSettings)) {
            return false;
        }
        DomainColdTransferSettings that = (DomainColdTransferSettings) o;
        // actionOnTimeout is compared by reference with ==, which holds for the same constant and
        // for two nulls.
        return transferTimeout == that.transferTimeout && actionOnTimeout == that.actionOnTimeout
                && agentCanSetTimeoutSettings == that.agentCanSetTimeoutSettings;
    }

    @Override
    public int hashCode() {
        return Objects.hash(transferTimeout, actionOnTimeout, agentCanSetTimeoutSettings);
    }

    @Override
    public String toString() {
        return "{transferTimeout=" + transferTimeout + " actionOnTimeout=" + actionOnTimeout
                + " agentCanSetTimeoutSettings=" + agentCanSetTimeoutSettings + '}';
    }
}
