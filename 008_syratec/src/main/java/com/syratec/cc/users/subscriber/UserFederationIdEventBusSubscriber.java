/*
 * Relays federation id changes from a Guava EventBus as Avro config change events. The single
 * handler converts both the previous and the current value with the injected converter, wraps them
 * in a UserFederationIdChangedEvent tagged USER_FEDERATION_ID_CHANGED_EVENT, and sends the result
 * to the sink. The builder-backed constructor requires the factory, the converter and the sink.
 */
package com.syratec.cc.users.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.user.UserFederationId;
import com.syratec.cc.users.event.UserFederationIdChangedEvent;
import com.syratec.cc.users.event.UserFederationIdValue;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserFederationIdEventBusSubscriber extends ConfigEventBusSubscriber<UserFederationIdValue, UserFederationId> {
    @Builder
    public UserFederationIdEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                              @NonNull Function<UserFederationIdValue, UserFederationId> converter,
                                              @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onUserFederationIdChanged(UserFederationIdChangedEvent event) {
        // The previous value, not the current one, is the key passed to sink. The previous value
        // is converted first, so if conversion of the old value throws, nothing reaches the sink.
        sink(event.getPrevious(), newConfigChangeEvent(com.syratec.avro.config.user.UserFederationIdChangedEvent.newBuilder()
                                                                                   .setPrevious(convert(event.getPrevious()))
                                                                                   .setCurrent(convert(event.getCurrent()))
                                                                                   .build(), EventType.USER_FEDERATION_ID_CHANGED_EVENT));
    }
}
