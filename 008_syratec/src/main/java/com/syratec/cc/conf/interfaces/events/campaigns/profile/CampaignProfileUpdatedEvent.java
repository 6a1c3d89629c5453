/*
 * Carries a profile change as current and previous values; the generated constructor takes them in
 * that order and rejects null for either.
 */
package com.syratec.cc.conf.interfaces.events.campaigns.profile;

import com.syratec.cc.interfaces.DialProfileFullValue;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

@AllArgsConstructor
public class CampaignProfileUpdatedEvent extends CampaignProfileEvent {
    @NonNull
    @Getter
    private final DialProfileFullValue current;
    @NonNull
    @Getter
    private final DialProfileFullValue previous;

    /**
     * Only the new value appears in toString.
     */
    @Override
    protected DialProfileFullValue getNamedObject() {
        return current;
    }

}
