/*
 * Listens on a Guava EventBus for auth profile created, updated and removed events. Each handler
 * converts the event's auth profile with the injected converter. It wraps the result in the
 * matching Avro added, changed or removed record with its EventType and passes the resulting
 * ConfigChangeEvent to the sink. Unlike the connector subscriber, the sink key is the same auth
 * profile object that was converted.
 */
package com.syratec.dataservices.vccconfig;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.authprofile.AuthProfile;
import com.syratec.avro.config.authprofile.AuthProfileAddedEvent;
import com.syratec.avro.config.authprofile.AuthProfileChangedEvent;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileCreatedEvent;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileRemovedEvent;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileUpdatedEvent;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

class AuthProfilesEventBusSubscriber
    extends ConfigEventBusSubscriber<AuthProfileValue, AuthProfile> {

    @Builder
    public AuthProfilesEventBusSubscriber(
        @NonNull ConfigEventFactory configEventFactory,
        @NonNull Function<AuthProfileValue, AuthProfile> converter,
        @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onCreated(AuthProfileCreatedEvent event) {
        sink(event.getAuthProfile(), newConfigChangeEvent(
            new AuthProfileAddedEvent(convert(event.getAuthProfile())),
            EventType.AUTHPROFILE_ADDED_EVENT));
    }

    @Subscribe
    public void onUpdated(AuthProfileUpdatedEvent event) {
        // Only the new state is sent; the Avro changed record carries no previous profile.
        sink(event.getAuthProfile(), newConfigChangeEvent(
            new AuthProfileChangedEvent(convert(event.getAuthProfile())),
            EventType.AUTHPROFILE_CHANGED_EVENT));
    }

    @Subscribe
    public void onRemoved(AuthProfileRemovedEvent event) {
        // The Avro removed record is named in full because AuthProfileRemovedEvent is already
        // imported as the config-side event type handled here.
        sink(event.getAuthProfile(), newConfigChangeEvent(
            new com.syratec.avro.config.authprofile.AuthProfileRemovedEvent(convert(event.getAuthProfile())),
            EventType.AUTHPROFILE_REMOVED_EVENT));
    }
}
