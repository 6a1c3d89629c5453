package com.syratec.cc.campaign.impl.cc.interfaces;

/**
 * Simple dialing ability interface. It reports true when dialing is restricted, false otherwise.
 */
public interface DialingRestriction {

    /**
     * Returns true if dialing is restricted, false otherwise.
     */
    boolean isDialingRestricted();

}
