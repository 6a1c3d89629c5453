/*
 * Carries a newly created dial profile, which the generated constructor rejects when null, and
 * supplies it to the base toString.
 */
package com.syratec.cc.conf.interfaces.events.campaigns.profile;

import com.syratec.cc.interfaces.DialProfileFullValue;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public class CampaignProfileCreatedEvent extends CampaignProfileEvent {
    @NonNull
    @Getter
    private final DialProfileFullValue current;

    @Override
    protected DialProfileFullValue getNamedObject() {
        return current;
    }

}
