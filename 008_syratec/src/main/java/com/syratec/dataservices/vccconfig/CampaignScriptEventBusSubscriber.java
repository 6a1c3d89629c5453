/*
 * Turns campaign script update events from a Guava event bus into added, removed or changed config
 * change events. The single handler picks the kind from which of the old and new script byte
 * arrays is null. It builds the Avro event with the configured factory and passes it to the sink,
 * keyed by the event's campaign. fullConvert packs raw script bytes together with a name reference
 * to that campaign.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.campaign.script.CampaignScript;
import com.syratec.avro.config.campaign.script.CampaignScriptAddedEvent;
import com.syratec.avro.config.campaign.script.CampaignScriptChangedEvent;
import com.syratec.avro.config.campaign.script.CampaignScriptRemovedEvent;
import com.syratec.avro.event.common.NamedReference;
import com.syratec.cc.conf.interfaces.events.campaigns.CampaignScriptUpdatedEvent;
import com.google.common.eventbus.Subscribe;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;

import lombok.Builder;
import lombok.NonNull;

@Builder
public class CampaignScriptEventBusSubscriber {
    /**
     * Both collaborators are required by the constructor and stay fixed for the life of the
     * subscriber.
     */
    private final ConfigEventFactory configEventFactory;
    private final BiConsumer<Object, ConfigChangeEvent> sink;

    public CampaignScriptEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory, @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        this.configEventFactory = configEventFactory;
        this.sink = sink;
    }

    @Subscribe
    public void onUpdated(CampaignScriptUpdatedEvent event) {
        // A missing old script means the campaign just received a script, so it is reported as
        // added.
        if (event.getOldScript() == null) {
            sink.accept(
                    event.getCampaign(),
                    configEventFactory.newConfigChangeEvent(
                            new CampaignScriptAddedEvent(fullConvert(event.getNewScript(), event)),
                            EventType.CAMPAIGN_SCRIPT_ADDED_EVENT
                    )
            );
        } else if(event.getNewScript() == null) {
            // A missing new script means the script was cleared, so the old bytes become the
            // removed snapshot.
            sink.accept(
                    event.getCampaign(),
                    configEventFactory.newConfigChangeEvent(new CampaignScriptRemovedEvent(fullConvert(event.getOldScript(), event)),
                            EventType.CAMPAIGN_SCRIPT_REMOVED_EVENT)
            );
        } else {
            // With both scripts present, previous and current are sent together with no equality
            // check, so an update with identical bytes still emits a change event.
            sink.accept(
                    event.getCampaign(),
                    configEventFactory.newConfigChangeEvent(CampaignScriptChangedEvent.newBuilder()
                            .setPrevious(fullConvert(event.getOldScript(), event))
                            .setCurrent(fullConvert(event.getNewScript(), event))
                            .build(),
                            EventType.CAMPAIGN_SCRIPT_CHANGED_EVENT)
            );
        }
    }

    /**
     * ByteBuffer.wrap shares the given array instead of copying it, so later writes to that array
     * show through the record. The campaign id becomes text via String.valueOf, and both snapshots
     * of one event reference the same campaign.
     */
    private CampaignScript fullConvert(byte[] script, CampaignScriptUpdatedEvent event) {
        return CampaignScript.newBuilder()
                .setScript(ByteBuffer.wrap(script))
                .setCampaign(
                        NamedReference.newBuilder()
                                .setId(String.valueOf(event.getCampaign().getId()))
                                .setName(event.getCampaign().getName())
                                .build()
                ).build();
    }
}
