/*
 * Base class for the campaign events, holding the one campaign value that each subclass passes up
 * through its constructor.
 */
package com.syratec.cc.conf.interfaces.events.campaigns;

import com.syratec.cc.interfaces.PDCampaignValue;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CampaignEvent {

    @Getter
    @NonNull
    private final PDCampaignValue campaign;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (campaign=" + campaign + ")";
    }
}
