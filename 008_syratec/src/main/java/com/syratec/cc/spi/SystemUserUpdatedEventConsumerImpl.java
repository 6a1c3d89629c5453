/*
 * Turns user-account change notifications into events on the call-center event bus, one
 * SystemUserChangedEvent subtype per notification. The create factory supplies the logout action,
 * which only a name change uses. It logs that user out synchronously before posting the rename
 * event. Each callback logs the change at info level before acting.
 */
package com.syratec.cc.spi;

import com.syratec.cc.users.CCUserSessionManager;
import com.syratec.cc.users.event.SystemUserChangedEvent;
import com.syratec.inf.SystemUserUpdatedEventConsumer;
import com.syratec.junit.connect.Tested;
import com.syratec.sat.SATSpecialPermission;
import com.google.common.collect.ImmutableSet;

import java.util.function.Consumer;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Tested
class SystemUserUpdatedEventConsumerImpl implements SystemUserUpdatedEventConsumer {

    private static final Logger log = LoggerFactory.getLogger(SystemUserUpdatedEventConsumerImpl.class);

    private final CCEventBus eventBus;
    private final Consumer<Long> logoutUserFunc;

    /**
     * Lombok's NonNull makes both arguments fail fast with NullPointerException. The logout lambda
     * always passes the same fixed arguments to logoutUser for whatever user ID it gets.
     */
    public static SystemUserUpdatedEventConsumer create(
            @NonNull final CCEventBus eventBus,
            @NonNull final CCUserSessionManager userSessionManager
    ) {
        return new SystemUserUpdatedEventConsumerImpl(
                eventBus,
                userId -> userSessionManager.logoutUser(userId, "*", true, -6L, 3L)
        );
    }

    @Override
    public void adminRestApiPermissionChanged(final Long userId) {
        log.info("adminRestApiPermissionChanged. [userId={}]", userId);
        // Posts a toggle carrying a one-element set with the admin REST API permission.
        eventBus.post(new SystemUserChangedEvent.SpecialPermissionToggled(
                userId,
                ImmutableSet.of(SATSpecialPermission.CAN_USE_VCC_ADMIN_REST_API)
        ));
    }

    @Override
    public void passwordUpdated(final Long userId) {
        log.info("passwordUpdated. [userId={}]", userId);
        // Posts the same SpecialPermissionToggled event with the same permission set as
        // adminRestApiPermissionChanged.
        eventBus.post(new SystemUserChangedEvent.SpecialPermissionToggled(
                userId,
                ImmutableSet.of(SATSpecialPermission.CAN_USE_VCC_ADMIN_REST_API)
        ));
    }

    @Override
    public void nameUpdated(final Long userId, final String oldName, final String newName) {
        log.info("nameUpdated. [userId={}, oldName={}, newName={}]", userId, oldName, newName);
        // The logout runs on the caller's thread and finishes before subscribers see the rename
        // event.
        logoutUserFunc.accept(userId);
        eventBus.post(new SystemUserChangedEvent.UserNameChanged(userId, oldName, newName));
    }

    @Override
    public void userDeleted(final Long userId) {
        log.info("userDeleted. [userId={}]", userId);
        // Deletion only posts the removal event; no logout is triggered here.
        eventBus.post(new SystemUserChangedEvent.UserRemoved(userId));
    }

    /**
     * Accepts any logout Consumer, so the factory's session-manager binding can be replaced.
     */
    public SystemUserUpdatedEventConsumerImpl(final CCEventBus eventBus, final Consumer<Long> logoutUserFunc) {
        this.eventBus = eventBus;
        this.logoutUserFunc = logoutUserFunc;
    }
}
