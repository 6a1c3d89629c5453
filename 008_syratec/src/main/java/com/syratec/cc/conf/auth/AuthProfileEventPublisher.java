/*
 * Forwards auth profile change notifications to the call center event bus, posting one created,
 * updated or removed event per notification. The initial state passed to onInit produces no event,
 * and the RoledId given with a removal is not carried into the posted event.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileCreatedEvent;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileRemovedEvent;
import com.syratec.cc.conf.interfaces.events.authprofiles.AuthProfileUpdatedEvent;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.spi.CCEventBus;

import java.util.Collection;
import java.util.Objects;

final class AuthProfileEventPublisher implements AuthProfileNotificationListener {
    private final CCEventBus eventBus;

    private AuthProfileEventPublisher(CCEventBus eventBus) {
        this.eventBus = eventBus;
    }

    public static AuthProfileEventPublisher create(CCEventBus eventBus) {
        // Rejects a null bus at creation, not at the first post.
        Objects.requireNonNull(eventBus, "eventBus");
        return new AuthProfileEventPublisher(eventBus);
    }

    @Override
    public void onInit(Collection<AuthProfileValue> initState) {
        // nothing to do
    }

    @Override
    public void onCreated(AuthProfileValue authProfileValue) {
        eventBus.post(new AuthProfileCreatedEvent(authProfileValue));
    }


    @Override
    public void onUpdated(AuthProfileValue authProfileValue) {
        eventBus.post(new AuthProfileUpdatedEvent(authProfileValue));
    }

    @Override
    public void onRemoved(AuthProfileValue authProfileValue, RoledId roledId) {
        eventBus.post(new AuthProfileRemovedEvent(authProfileValue));
    }
}
