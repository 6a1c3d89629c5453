/*
 * Turns user profile added, changed and removed events from a Guava event bus into Avro config
 * change events and passes each one to the sink inherited from ConfigEventBusSubscriber. Each
 * handler converts the profile values with the injected converter and builds the Avro payload. It
 * wraps that payload through newConfigChangeEvent with the matching EventType, then calls sink
 * with a domain profile as the first argument.
 */
package com.syratec.cc.userprofile.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.user.profile.UserProfile;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.userprofile.event.UserProfileAddedEvent;
import com.syratec.cc.userprofile.event.UserProfileChangedEvent;
import com.syratec.cc.userprofile.event.UserProfileRemovedEvent;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserProfileEventBusSubscriber extends ConfigEventBusSubscriber<UserProfileFullValue, UserProfile> {
    @Builder
    public UserProfileEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                         @NonNull Function<UserProfileFullValue, UserProfile> converter,
                                         @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onUserProfileAdded(UserProfileAddedEvent event) {
        // Only the current profile is read here, so it is also the first sink argument; the
        // changed and removed handlers pass the previous profile instead.
        sink(
                event.getCurrent(),
                newConfigChangeEvent(
                    com.syratec.avro.config.user.profile.UserProfileAddedEvent.newBuilder()
                            .setCurrent(convert(event.getCurrent()))
                        .build(),
                        EventType.USER_PROFILE_ADDED_EVENT
                )
        );
    }

    @Subscribe
    public void onUserProfileChanged(UserProfileChangedEvent event) {
        // The previous profile, not the current one, is the first sink argument, as in the removed
        // handler; both values go through the converter.
        sink(
            event.getPrevious(),
            newConfigChangeEvent(
                com.syratec.avro.config.user.profile.UserProfileChangedEvent.newBuilder()
                        .setPrevious(convert(event.getPrevious()))
                        .setCurrent(convert(event.getCurrent()))
                    .build(),
                        EventType.USER_PROFILE_CHANGED_EVENT
            )
        );
    }

    @Subscribe
    public void onUserProfileRemoved(UserProfileRemovedEvent event) {
        // Only the previous profile is converted, and it is also the first sink argument.
        sink(
            event.getPrevious(),
            newConfigChangeEvent(
                com.syratec.avro.config.user.profile.UserProfileRemovedEvent.newBuilder()
                        .setPrevious(convert(event.getPrevious()))
                        .build(),
                EventType.USER_PROFILE_REMOVED_EVENT
            )
        );
    }

}
