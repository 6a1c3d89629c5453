/*
 * Registers listeners for auth profile changes; the returned Subscription cancels that
 * registration.
 */
package com.syratec.cc.conf.auth;

public interface AuthProfileNotificationSource {
    Subscription subscribeToNotifications(AuthProfileNotificationListener listener);

    interface Subscription {
        void unsubscribe();
    }
}
