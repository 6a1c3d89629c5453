/*
 * Lists the SIP provider flags, using bits 0 and 17 through 28 once each, as read-only FlagInfoEx
 * entries built at class load. Each entry's short and full names are one and the same string.
 * Whether that string carries the "Flag - " prefix depends on whether the entry joins it in before
 * calling createFlagInfo.
 */
package com.syratec.logging.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SipProviderFlagsInfo {

    public static final List<FlagInfoEx> FLAGS = createFlags();

    /**
     * These constants are literal Strings and are therefore inlined, so declaring them after FLAGS
     * does not leave them null when createFlags runs.
     */
    private static final String SIP_PROVIDER_FLAG_PREFIX = "Flag - ";

    private static final String SIP_PROVIDER_FLAG_DISABLED = "Disabled";
    private static final String SIP_PROVIDER_FLAG_SEND_EARLY_MEDIA_FOR_INBOUND_CALLS  = "Send Early Media for Inbound Calls";
    private static final String SIP_PROVIDER_FLAG_SEND_RINGING_FOR_INBOUND_CALLS  = "Send Ringing for Inbound Calls";
    private static final String SIP_PROVIDER_FLAG_CAN_ANALYZE  = "Can Analyze";
    private static final String SIP_PROVIDER_FLAG_ADD_P_ASSERTED_IDENTITY_HEADER  = "Add P-Asserted-Identity Header";
    private static final String SIP_PROVIDER_FLAG_CAN_PROCESS_302_MOVED_TMP  = "Can Process 302 Moved Temporarily";
    private static final String SIP_PROVIDER_FLAG_ADD_FIVE9_SBC_INFO_HEADER  = "Add Five9-SBC-Info Header";
    private static final String SIP_PROVIDER_FLAG_ADD_DIVERSION_HEADER_FOR_TRANSFERRED_CALLS  = "Add Diversion Header for Transferred Calls";
    private static final String SIP_PROVIDER_FLAG_ADD_FIVE9_CUSTOMER_ID_HEADER  = "Add Five9-Customer-ID Header";
    private static final String SIP_PROVIDER_FLAG_ENABLE_INBOUND_PROCESSING  = "Enable Inbound Processing";
    private static final String SIP_PROVIDER_FLAG_ENABLE_OUTBOUND_PROCESSING  = "Enable Outbound Processing";

    private static final String SIP_PROVIDER_FLAG_SEND_SBC_CONTACTS_IN_302_MOVED  = "Send SBC Contacts in 302 Moved Temporarily";
    private static final String SIP_PROVIDER_FLAG_SEND_503_SERVICE_UNAVAILABLE  = "Redirect with 503 Service Unavailable";

    private SipProviderFlagsInfo() {
    }

    private static List<FlagInfoEx> createFlags() {
        List<FlagInfoEx> result = new ArrayList<FlagInfoEx>();
        // The prefix is joined here, before createFlagInfo, so for these entries the short name
        // itself carries it. For example, getShortName for bit 17 returns "Flag - Send Early Media
        // for Inbound Calls".
        result.add(createFlagInfo(0, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_DISABLED));
        result.add(createFlagInfo(17, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_SEND_EARLY_MEDIA_FOR_INBOUND_CALLS));
        result.add(createFlagInfo(18, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_SEND_RINGING_FOR_INBOUND_CALLS));
        result.add(createFlagInfo(19, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_CAN_ANALYZE));
        result.add(createFlagInfo(20, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_ADD_P_ASSERTED_IDENTITY_HEADER));
        // Bit 28 is listed between 20 and 22. Callers iterating FLAGS see this list order, not
        // numeric order.
        result.add(createFlagInfo(28, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_SEND_SBC_CONTACTS_IN_302_MOVED));
        result.add(createFlagInfo(22, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_ADD_FIVE9_SBC_INFO_HEADER));
        result.add(createFlagInfo(23, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_ADD_DIVERSION_HEADER_FOR_TRANSFERRED_CALLS));
        result.add(createFlagInfo(24, SIP_PROVIDER_FLAG_PREFIX + SIP_PROVIDER_FLAG_ADD_FIVE9_CUSTOMER_ID_HEADER));
        // From here on the prefix is not joined, so both names for bits 25, 26, 21 and 27 are the
        // bare constants, for example "Enable Inbound Processing".
        result.add(createFlagInfo(25, SIP_PROVIDER_FLAG_ENABLE_INBOUND_PROCESSING));
        result.add(createFlagInfo(26, SIP_PROVIDER_FLAG_ENABLE_OUTBOUND_PROCESSING));
        result.add(createFlagInfo(21, SIP_PROVIDER_FLAG_CAN_PROCESS_302_MOVED_TMP));
        result.add(createFlagInfo(27, SIP_PROVIDER_FLAG_SEND_503_SERVICE_UNAVAILABLE));
        return Collections.unmodifiableList(result);
    }

    /**
     * Uses shortName unchanged as the full name as well, unlike the helpers in the other holder
     * classes, which add a prefix for the full name. Any prefix must therefore already be in the
     * argument.
     */
    private static FlagInfoEx createFlagInfo(int bit, String shortName) {
        return new FlagInfoEx(bit, shortName, shortName);
    }

}
