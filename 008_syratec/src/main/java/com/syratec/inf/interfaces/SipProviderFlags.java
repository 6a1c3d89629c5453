/*
 * Non-instantiable holder of int constants for SIP provider flags; DISABLED is 0 and the others
 * run without gaps from 17 to 28, so a new flag needs a number not already taken.
 */
package com.syratec.inf.interfaces;

public final class SipProviderFlags {

    public static final int DISABLED = 0;
    public static final int SEND_EARLY_MEDIA_FOR_INBOUND_CALLS = 17;
    public static final int SEND_RINGING_FOR_INBOUND_CALLS = 18;
    public static final int CAN_ANALYZE = 19;
    public static final int ADD_P_ASSERTED_IDENTITY_HEADER = 20;
    public static final int CAN_PROCESS_302_MOVED_TMP = 21;
    public static final int ADD_FIVE9_SBC_INFO_HEADER = 22;
    public static final int ADD_DIVERSION_HEADER_FOR_TRANSFERRED_CALLS = 23;
    public static final int ADD_FIVE9_CUSTOMER_ID_HEADER = 24;
    public static final int ENABLE_INBOUND_AMP = 25;
    public static final int ENABLE_OUTBOUND_AMP = 26;
    public static final int SEND_503_SERVICE_UNAVAILABLE = 27;
    public static final int SBC_CONTACTS_IN_302_MOVED = 28;

    /**
     * The private constructor blocks instantiation, so the class serves only as a namespace for
     * the constants.
     */
    private SipProviderFlags() {
    }
}
