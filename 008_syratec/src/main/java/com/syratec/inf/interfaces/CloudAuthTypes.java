/*
 * Holds the numeric ids for the bearer and basic cloud auth types.
 */
package com.syratec.inf.interfaces;

public class CloudAuthTypes {
    public static final long BEARER = 0;
    public static final long BASIC = 1;

    private CloudAuthTypes() {
    }
}
