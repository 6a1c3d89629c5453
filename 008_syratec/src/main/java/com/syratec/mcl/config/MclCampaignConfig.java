/*
 * Immutable record of a campaign's id, name and extension, built by MclConfigManager; isEnabled is
 * always true because the only constructor sets it so.
 */
package com.syratec.mcl.config;

public class MclCampaignConfig {
    final String name;
    final Long id;
    final String extension;
    final boolean isEnabled;

    public MclCampaignConfig(Long id, String name, String extension) {
        this.id = id;
        this.extension = extension;
        this.name = name;
        isEnabled = true; // always enabled
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public String getName() {
        return name;
    }

    public Long getId() {
        return id;
    }

    public String getExtension() {
        return extension;
    }
}
