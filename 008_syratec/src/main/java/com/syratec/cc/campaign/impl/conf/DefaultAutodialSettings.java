package com.syratec.cc.campaign.impl.conf;

/**
 * Represents user setting constraints on autodial domain campaigns.
 * Immutable
 */
public interface DefaultAutodialSettings {
    /**
     * Priority and ratio ranges for autodial campaigns.
     */
    CampaignPrioritizationSettings getCampaignPrioritizationSettings();
}
