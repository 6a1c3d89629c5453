/*
 * Checks that a listener proxy from ListenerEventProxy.create can be found again in a HashSet,
 * which needs its equals and hashCode to agree with itself.
 */
package com.syratec.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EventListener;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ListenerEventProxyTest {

    interface TestListener extends EventListener {
        void onEvent(String event);
    }

    @Test
    void proxyCanBeAddedToAndRemovedFromASet() {
        TestListener proxy = ListenerEventProxy.create(e -> { }, TestListener.class, Runnable::run);
        Set<TestListener> listeners = new HashSet<>();
        listeners.add(proxy);
        assertTrue(listeners.remove(proxy));
    }
}
