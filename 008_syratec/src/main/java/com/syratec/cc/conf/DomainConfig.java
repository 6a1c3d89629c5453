/*
 * Holds an immutable snapshot of a domain's contact-center settings, copied from the mutable
 * configuration class of the same name in the utils package. The static build method calls each
 * getter of that source once and passes the results to the Lombok builder. Along the way it groups
 * the call-logging, L360 and Salesforce values into their own settings objects. Callers then read
 * values through the generated getters, the hand-written get-prefixed boolean accessors, and a
 * localization lookup that falls back to a caller-supplied default.
 */
package com.syratec.cc.conf;

import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.ClientAppType;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.LivePersonAccountConfig;
import com.syratec.cc.interfaces.SalesforceSettings;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.cc.interfaces.agent.AgentMiscConfig;

import java.util.TimeZone;

/**
 * Value makes every field private and final and generates getters, equals, hashCode, toString and
 * an all-arguments constructor. Builder supplies the builder() used by build. A new field must
 * also be set in build, or it stays null, false or zero.
 */
@lombok.Value
@lombok.Builder
public final class DomainConfig {

    /**
     * Zero as the manual-call campaign value; it is an int, while the field below is a long, so
     * comparisons widen it.
     */
    public static final int DEF_CAMPAIGN_FOR_MANUAL_CALLS = 0;

    private final AgentMiscConfig agentMiscConfig;
    /**
     * Fully qualified because the nested type belongs to the utils class, whose simple name
     * clashes with this one.
     */
    private final com.syratec.cc.utils.DomainConfig.AssociatingManualCallMode associatingManualCallMode;

    private final ClientAppType clientAppType;
    private final boolean clientAppTypeOverload;

    private final TimeZone defaultTimeZone;
    /**
     * Taken directly from the source getter, with no substitution of the constant above.
     */
    private final long defCampaignForManualCalls;

    private final CallLoggingSettings callLoggingSettings;
    private final L360Settings l360Settings;

    private final LivePersonAccountConfig livePersonAccountConfig;
    /**
     * Left null when the source has none, because build asks the source with a null default;
     * getLocalization depends on that null to apply its own fallback.
     */
    private final String localization;

    private final boolean localizedCRMAndConnectorsFormat;
    private final boolean localizedNumberDisplayFormat;

    private final String loginPstnNotificationEmails;
    private final boolean maySelectNone;
    private final String passwordChangedNotificationEmails;
    private final boolean previewInterruptibleByCalls;
    private final boolean previewInterruptibleByVoicemails;
    private final boolean reasonCodesEnabled;

    private final SalesforceSettings salesforceSettings;

    private final boolean sendInitialEmail;
    private final StateDialingRule stateDialingRule;

    private final ClientAppType supervisorAppType;
    private final boolean supervisorAppTypeOverload;
    private final TimeZoneAssignment timeZoneAssignment;

    /**
     * Reads every value from the source at the moment of the call. A null source fails with
     * NullPointerException on the first getter. The call-logging, L360 and Salesforce arguments
     * are wrapped in new settings objects rather than passed through.
     */
    public static DomainConfig build(final com.syratec.cc.utils.DomainConfig xml) {

        return DomainConfig.builder()
                .agentMiscConfig(xml.getAgentMiscConfig())
                .associatingManualCallMode(xml.getAssociatingManualCallMode())
                .clientAppType(xml.getClientAppType())
                .clientAppTypeOverload(xml.getClientAppTypeOverload())
                .defaultTimeZone(xml.getDefaultTimeZone())
                .defCampaignForManualCalls(xml.getDefCampaignForManualCalls())
                .callLoggingSettings(new CallLoggingSettings(xml.getIsEnhancedCallLoggingEnabled()))
                .l360Settings(new L360Settings(
                                xml.getL360Username(),
                                xml.getL360Password(),
                                xml.getL360AssignOnScreenPop(),
                                xml.getL360ReassignOnScreenPop()
                        )
                )
                .livePersonAccountConfig(xml.getLivePersonAccountConfig())
                .loginPstnNotificationEmails(xml.getLoginPstnNotificationEmails())
                .localization(xml.getLocalization(null))
                .localizedCRMAndConnectorsFormat(xml.getLocalizedCRMAndConnectorsFormat())
                .localizedNumberDisplayFormat(xml.getLocalizedNumberDisplayFormat())
                .maySelectNone(xml.getMaySelectNone())
                .passwordChangedNotificationEmails(xml.getPasswordChangedNotificationEmails())
                .previewInterruptibleByCalls(xml.getPreviewInterruptibleByCalls())
                .previewInterruptibleByVoicemails(xml.getPreviewInterruptibleByVoicemails())
                .reasonCodesEnabled(xml.getReasonCodesEnabled())
                .salesforceSettings(new SalesforceSettings(
                                xml.getSalesforceEmailEnabled(),
                                xml.getSalesforceUsername(),
                                xml.getSalesforcePassword(),
                                xml.getSalesforceSecurityToken(),
                                xml.getSalesforceConsumerKey(),
                                xml.getSalesforceConsumerSecret()
                        )
                )
                .sendInitialEmail(xml.getSendInitialEmail())
                .stateDialingRule(xml.getStateDialingRule())
                .supervisorAppType(xml.getSupervisorAppType())
                .supervisorAppTypeOverload(xml.getSupervisorAppTypeOverload())
                .timeZoneAssignment(xml.getTimeZoneAssignment())
                .build();
    }

    /**
     * These hand-written accessors expose the boolean flags with a get prefix, matching the
     * source's accessor names. Lombok would otherwise name boolean getters with is.
     */
    public boolean getClientAppTypeOverload() {
        return this.clientAppTypeOverload;
    }

    public boolean getLocalizedCRMAndConnectorsFormat() {
        return this.localizedCRMAndConnectorsFormat;
    }

    public boolean getLocalizedNumberDisplayFormat() {
        return this.localizedNumberDisplayFormat;
    }

    public boolean getMaySelectNone() {
        return this.maySelectNone;
    }

    public boolean getPreviewInterruptibleByCalls() {
        return this.previewInterruptibleByCalls;
    }

    public boolean getPreviewInterruptibleByVoicemails() {
        return this.previewInterruptibleByVoicemails;
    }

    public boolean getReasonCodesEnabled() {
        return this.reasonCodesEnabled;
    }

    public boolean getSendInitialEmail() {
        return this.sendInitialEmail;
    }

    public boolean getSupervisorAppTypeOverload() {
        return this.supervisorAppTypeOverload;
    }

    /**
     * Returns the stored localization if present, else the argument. For example, with nothing
     * stored, getLocalization("US") yields "US"; with a value stored, the argument is ignored.
     */
    public String getLocalization(String defaultLocalCountryCode) {
        return (this.localization != null) ? this.localization : defaultLocalCountryCode;
    }
}
