/*
 * Immutable, serializable per-disposition settings keyed by a Long id, whose accessors, equals,
 * hashCode and toString come from Lombok @Data.
 */
package com.syratec.cc.interfaces.agent;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;

import lombok.Data;

@Data
public class CampaignDispositionSetting implements IdObject<Long>, Serializable {

    private final Long id;
    private final long flags;
    private final String description;
    private final long timeout;
    private final String numberForTransfersAndConferences;

    public CampaignDispositionSetting(Long id, long flags, String description, long timeout,
            String numberForTransfersAndConferences) {
        this.id = id;
        this.flags = flags;
        this.description = description;
        this.timeout = timeout;
        this.numberForTransfersAndConferences = numberForTransfersAndConferences;
    }
}
