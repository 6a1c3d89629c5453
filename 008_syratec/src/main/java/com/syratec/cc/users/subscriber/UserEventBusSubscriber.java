/*
 * Listens on a Guava EventBus for user add, change and remove events and republishes each one as
 * an Avro config change event. Each handler converts the affected UserValue with the injected
 * converter and wraps the result in the matching Avro event. It then builds the ConfigChangeEvent
 * with its EventType through the inherited newConfigChangeEvent and hands it to the sink together
 * with a key object. Construction goes through the Lombok builder, and all three dependencies are
 * required.
 */
package com.syratec.cc.users.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.user.User;
import com.syratec.cc.users.event.UserAddedEvent;
import com.syratec.cc.users.event.UserChangedEvent;
import com.syratec.cc.users.event.UserRemovedEvent;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.syratec.inf.interfaces.UserValue;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserEventBusSubscriber extends ConfigEventBusSubscriber<UserValue, User> {
    @Builder
    public UserEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory, @NonNull Function<UserValue, User> converter, @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onUserAdded(UserAddedEvent event) {
        // The current value is the key passed to sink. Only the current side is converted, because
        // an add has no previous value.
        sink(event.getCurrent(), newConfigChangeEvent(com.syratec.avro.config.user.UserAddedEvent.newBuilder()
                                                                                                .setCurrent(convert(event.getCurrent()))
                                                                                                .build(), EventType.USER_ADDED_EVENT));
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent event) {
        // Both sides are converted, so the converter must accept both the old and the new value;
        // the sink key is the current value.
        sink(event.getCurrent(), newConfigChangeEvent(com.syratec.avro.config.user.UserChangedEvent.newBuilder()
                                                                                                   .setCurrent(convert(event.getCurrent()))
                                                                                                   .setPrevious(convert(event.getPrevious()))
                                                                                                   .build(), EventType.USER_CHANGED_EVENT));
    }

    @Subscribe
    public void onUserRemoved(UserRemovedEvent event) {
        // A removal has only the previous value, so that value is both the sink key and the only
        // side that is converted.
        sink(event.getPrevious(), newConfigChangeEvent(com.syratec.avro.config.user.UserRemovedEvent.newBuilder()
                                                                                                   .setPrevious(convert(event.getPrevious()))
                                                                                                   .build(), EventType.USER_REMOVED_EVENT));
    }
}
