/*
 * Listens on a Guava event bus for campaign-profile create, update and remove events and
 * republishes each one as a config change event carrying Avro profile snapshots. Each handler
 * converts the affected profile and wraps it in the matching Avro event and type tag through the
 * inherited newConfigChangeEvent. It then hands the result to the inherited sink, together with
 * the source profile object.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.campaign.profile.CampaignProfile;
import com.syratec.avro.config.campaign.profile.CampaignProfileAddedEvent;
import com.syratec.avro.config.campaign.profile.CampaignProfileChangedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.profile.CampaignProfileCreatedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.profile.CampaignProfileRemovedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.profile.CampaignProfileUpdatedEvent;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;
import java.util.function.BiConsumer;

import lombok.Builder;
import lombok.NonNull;

public class CampaignProfileEventBusSubscriber extends ConfigEventBusSubscriber<DialProfileFullValue, CampaignProfile> {
    @Builder
    public CampaignProfileEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory, @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        // A fresh converter's convert is handed to the superclass as the conversion function
        // behind the convert calls in the handlers below.
        super(configEventFactory, new CampaignProfileConverter()::convert, sink);
    }

    @Subscribe
    public void onCreated(CampaignProfileCreatedEvent event) {
        sink(
                event.getCurrent(),
                newConfigChangeEvent(
                        new CampaignProfileAddedEvent(convert(event.getCurrent())),
                        EventType.CAMPAIGN_PROFILE_ADDED_EVENT)
        );
    }

    @Subscribe
    public void onUpdated(CampaignProfileUpdatedEvent event) {
        // Both snapshots are converted before comparing, so the check runs on the Avro records and
        // not on the source objects.
        CampaignProfile prev = convert(event.getPrevious());
        CampaignProfile curr = convert(event.getCurrent());

        // An update that leaves every converted field equal sends nothing, so a change only in
        // data the converter does not copy produces no event.
        if (!Objects.equals(prev, curr)) {
            sink(
                    event.getCurrent(),
                    newConfigChangeEvent(
                            CampaignProfileChangedEvent.newBuilder()
                                    .setCurrent(curr)
                                    .setPrevious(prev)
                                    .build(),
                            EventType.CAMPAIGN_PROFILE_CHANGED_EVENT
                    )
            );
        }
    }

    @Subscribe
    public void onRemoved(CampaignProfileRemovedEvent event) {
        // Removal keys the sink with the previous profile, because there is no current one. The
        // Avro removal event is written fully qualified since its simple name is taken by the
        // imported bus event.
        sink(
                event.getPrevious(),
                newConfigChangeEvent(
                        new com.syratec.avro.config.campaign.profile.CampaignProfileRemovedEvent(convert(event.getPrevious())),
                        EventType.CAMPAIGN_PROFILE_REMOVED_EVENT)
        );
    }
}
