/*
 * Relays campaign create, update and remove notifications from an event bus as ConfigChangeEvents.
 * Each handler converts the event's campaign with the supplied converter and wraps the result in
 * the matching Avro added, changed or removed event. The factory then adds header, source and
 * type, and the result goes to the sink together with the original campaign.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.campaign.Campaign;
import com.syratec.avro.config.campaign.CampaignAddedEvent;
import com.syratec.avro.config.campaign.CampaignChangedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignCreatedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignRemovedEvent;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignUpdatedEvent;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class CampaignsEventBusSubscriber extends ConfigEventBusSubscriber<PDCampaignValue, Campaign> {

    @Subscribe
    public void onCreated(CampaignCreatedEvent event) {
        sink(event.getCampaign(), newConfigChangeEvent(
                new CampaignAddedEvent(convert(event.getCampaign())),
                EventType.CAMPAIGN_ADDED_EVENT));
    }

    @Subscribe
    public void onUpdated(CampaignUpdatedEvent event) {
        sink(event.getCampaign(), newConfigChangeEvent(
                new CampaignChangedEvent(convert(event.getCampaign())),
                EventType.CAMPAIGN_CHANGED_EVENT));
    }

    @Subscribe
    public void onRemoved(CampaignRemovedEvent event) {
        // The Avro removal event is written fully qualified because its simple name is taken by
        // the imported bus event class.
        sink(event.getCampaign(), newConfigChangeEvent(
                new com.syratec.avro.config.campaign.CampaignRemovedEvent(convert(event.getCampaign())),
                EventType.CAMPAIGN_REMOVED_EVENT));
    }

    /**
     * The generated builder rejects a null factory, converter or sink when it builds.
     */
    @Builder
    public CampaignsEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                       @NonNull Function<PDCampaignValue, Campaign> converter,
                                       @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }
}
