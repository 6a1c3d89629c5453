/*
 * Flag constants for DNIS records, added to those inherited from InfFlags.
 */
package com.syratec.inf.interfaces;

public interface DNISFlags extends InfFlags {

    public static final int CUSTOMER_BILLED = 16;

    public static final int OVERFLOW = 17;

    public static final int SONUS_SBC_SYNCED = 18;
    
    public static final int SMS_SETTINGS_CHANGED = 21;    
}
