/*
 * Publishes changes to a user's Verint packages. The @Subscribe handler turns each
 * UserProfileVerintPackagesChangedEvent into the Avro event of the same simple name, converting
 * the previous and current values with the injected converter. It wraps the result through the
 * inherited newConfigChangeEvent with USER_PROFILE_VERINT_PACKAGES_CHANGED_EVENT and hands it to
 * the inherited sink.
 */
package com.syratec.cc.userprofile.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.verint.UserVerintPackages;
import com.syratec.cc.userprofile.event.UserProfileVerintPackagesChangedEvent;
import com.syratec.cc.users.event.UserVerintPackagesValue;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserProfileVerintEventBusSubscriber extends ConfigEventBusSubscriber<UserVerintPackagesValue, UserVerintPackages> {
    @Builder
    public UserProfileVerintEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                               @NonNull Function<UserVerintPackagesValue, UserVerintPackages> converter,
                                               @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onUserProfileVerinfPackagesChanged(UserProfileVerintPackagesChangedEvent event) {
        // The previous value is the first sink argument, as in the profile changed handler of
        // UserProfileEventBusSubscriber.
        sink(
            event.getPrevious(),
            newConfigChangeEvent(
                com.syratec.avro.config.verint.UserProfileVerintPackagesChangedEvent.newBuilder()
                        .setPrevious(convert(event.getPrevious()))
                        .setCurrent(convert(event.getCurrent()))
                        .build(),
                EventType.USER_PROFILE_VERINT_PACKAGES_CHANGED_EVENT
            )
        );
    }
}
