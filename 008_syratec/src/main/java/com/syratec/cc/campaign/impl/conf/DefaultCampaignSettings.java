package com.syratec.cc.campaign.impl.conf;

/**
 * Represents user setting constraints on domain campaigns.
 * Is a composite container for other domain/dialingMode specific default campaign settings.
 * The instance is immutable.
 */
public class DefaultCampaignSettings {
    private final DefaultOutboundSettings outbound;
    private final DefaultAutodialSettings autodial;

    /**
     * Package-private, so instances come only from DefaultCampaignSettingsFactory. Both parts are
     * stored as given, with no null check.
     */
    DefaultCampaignSettings(DefaultOutboundSettings defaultOutboundSettings, DefaultAutodialSettings defaultAutodialSettings) {
        this.outbound = defaultOutboundSettings;
        this.autodial = defaultAutodialSettings;
    }

    /**
     * Outbound domain default campaign settings properties.
     * @return the outbound default settings
     */
    public DefaultOutboundSettings outbound() {
        return outbound;
    }

    /**
     * Autodial domain default campaign settings properties.
     * @return the autodial default settings
     */
    public DefaultAutodialSettings autodial() {
        return autodial;
    }
}
