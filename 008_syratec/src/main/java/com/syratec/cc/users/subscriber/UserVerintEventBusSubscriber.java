/*
 * Relays per-user Verint package changes from a Guava EventBus as Avro config change events of
 * type USER_VERINT_PACKAGES_CHANGED_EVENT. The handler converts the previous and current package
 * values with the injected converter and passes the wrapped event to the sink. All three
 * constructor arguments are required, and instances are built through the Lombok builder.
 */
package com.syratec.cc.users.subscriber;

import com.syratec.avro.config.ConfigChangeEvent;
import com.syratec.avro.config.EventType;
import com.syratec.avro.config.verint.UserVerintPackages;
import com.syratec.cc.users.event.UserVerintPackagesChangedEvent;
import com.syratec.cc.users.event.UserVerintPackagesValue;
import com.syratec.dataservices.vccconfig.ConfigEventBusSubscriber;
import com.syratec.dataservices.vccconfig.ConfigEventFactory;
import com.google.common.eventbus.Subscribe;

import java.util.function.BiConsumer;
import java.util.function.Function;

import lombok.Builder;
import lombok.NonNull;

public class UserVerintEventBusSubscriber extends ConfigEventBusSubscriber<UserVerintPackagesValue, UserVerintPackages> {
    @Builder
    public UserVerintEventBusSubscriber(@NonNull ConfigEventFactory configEventFactory,
                                        @NonNull Function<UserVerintPackagesValue, UserVerintPackages> converter,
                                        @NonNull BiConsumer<Object, ConfigChangeEvent> sink) {
        super(configEventFactory, converter, sink);
    }

    @Subscribe
    public void onUserVerintPackagesChanged(UserVerintPackagesChangedEvent event) {
        // As in the federation id subscriber, the sink key is the previous value. Both sides go
        // through convert, so a value the converter cannot handle makes the handler throw before
        // anything reaches the sink.
        sink(event.getPrevious(), newConfigChangeEvent(com.syratec.avro.config.verint.UserVerintPackagesChangedEvent.newBuilder()
                                                                                                                  .setPrevious(convert(event.getPrevious()))
                                                                                                                  .setCurrent(convert(event.getCurrent()))
                                                                                                                  .build(), EventType.USER_VERINT_PACKAGES_CHANGED_EVENT));
    }
}
