/*
 * Serializable pair of a disposition id collection and a matching settings collection, exposed as
 * public final fields and stored as passed without copying.
 */
package com.syratec.cc.interfaces.agent;

import java.io.Serializable;
import java.util.Collection;

import lombok.ToString;

/**
 * Only toString is generated, so equals and hashCode stay identity-based.
 */
@ToString
public class CampaignDispositionsInfo implements Serializable {

    public final Collection<Long> dispositions;
    public final Collection<CampaignDispositionSetting> dispositionsSettings;

    public CampaignDispositionsInfo(final Collection<Long> dispositions,
            final Collection<CampaignDispositionSetting> dispositionsSettings) {
        this.dispositions = dispositions;
        this.dispositionsSettings = dispositionsSettings;
    }
}
