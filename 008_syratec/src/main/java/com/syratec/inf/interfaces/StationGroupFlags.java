/*
 * Adds one group-level flag, IP_AUTHENTICATION_REQUIRED, as bit 5 (0x20), to the flags inherited
 * from StationCommonFlags.
 */
package com.syratec.inf.interfaces;

public interface StationGroupFlags extends StationCommonFlags {

    // ===============================================================

    int IP_AUTHENTICATION_REQUIRED                  = 0x00000020;   // 32

    // ===============================================================

}
