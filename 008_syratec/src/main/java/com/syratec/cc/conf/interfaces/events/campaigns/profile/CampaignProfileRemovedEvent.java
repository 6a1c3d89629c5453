/*
 * Carries a removed dial profile, which the generated constructor rejects when null, and reports
 * that previous profile through the base toString.
 */
package com.syratec.cc.conf.interfaces.events.campaigns.profile;

import com.syratec.cc.interfaces.DialProfileFullValue;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public class CampaignProfileRemovedEvent extends CampaignProfileEvent {
    @NonNull
    @Getter
    private final DialProfileFullValue previous;

    @Override
    protected DialProfileFullValue getNamedObject() {
        return previous;
    }

}
