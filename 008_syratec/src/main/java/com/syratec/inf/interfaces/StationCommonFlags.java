package com.syratec.inf.interfaces;

/**
 * Flags that are common for some types of stations (endpoints).
 */
public interface StationCommonFlags extends InfFlags {


    /**
     * No authentication required
     */
    int NO_AUTHENTICATION_REQUIRED = 0x00000010;
    /**
     * Disable station ping
     */
    int DISABLE_STATION_PING = 0x00000011;
    /**
     * The values in this interface run one after another from 0x10 to 0x15; a new value must not
     * reuse one already taken here or in a subinterface.
     */
    int RESPOND_WITH_401_UNAUTHORIZED = 0x00000012;
    int REGISTER_EXCLUSIVE_ADDRESS = 0x00000013;
    int REGISTER_EXCLUSIVE_PORT = 0x00000014;
    /**
     * Never expires.
     */
    int DOES_NOT_EXPIRE = 0x00000015;

}
