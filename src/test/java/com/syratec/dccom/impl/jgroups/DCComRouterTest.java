/*
 * Exercises DCComRouter's send path with a stub factory and, optionally, a stub local channel.
 * Both stubs are package-visible so the group member test can reuse them. One test starts a router
 * without a local channel and expects every send to fail by returning false. The other gives the
 * router a local channel in which this host is coordinator. It expects a message for a host of an
 * unknown data center to be accepted, and a relayed message for that host to be received without
 * throwing. View changes run on a single-thread executor that is shut down after each test.
 */
package com.syratec.dccom.impl.jgroups;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DCComRouterTest {

    /** Addresses are "group/host"; hosts "a1", "a2" are in data center "dcA", anything else is unknown. */
    static class Factory implements AbstractDCComFactory {
        /**
         * This is set before the router starts; null models a host without a local channel.
         */
        AbstractDCComChannel localChannel;

        @Override public AbstractDCComChannel buildLocalChannel() { return localChannel; }
        /**
         * No global channel is built for any name.
         */
        @Override public AbstractDCComChannel buildGlobalChannel(String channelName) { return null; }
        @Override public String createAddress(String group, String host) { return group + "/" + host; }
        /**
         * An address without '/' yields the whole string as host, while getGroup would throw on
         * it. Every address used here contains '/'.
         */
        @Override public String getHost(String address) {
            return address == null ? null : address.substring(address.indexOf('/') + 1);
        }
        @Override public String getGroup(String address) {
            return address == null ? null : address.substring(0, address.indexOf('/'));
        }
        @Override public String getHost() { return "a1"; }
        @Override public String getLocalGroup() { return "dcA"; }
        /**
         * "a1" and "a2" map to dcA, while "x9" maps to null, which is how an unknown data center
         * is modelled. The host name must be non-null.
         */
        @Override public String getLocalGroup(String hostName) { return hostName.startsWith("a") ? "dcA" : null; }
        @Override public Set<String> getPeerGroups() { return Collections.emptySet(); }
    }

    /** A connected local channel whose only member, this host, is coordinator (bridge). */
    static class BridgeChannel implements AbstractDCComChannel {
        DCComGroupMember member;
        @Override public String getGroupName() { return "dcA"; }
        @Override public String getName() { return "local"; }
        @Override public void setMember(DCComGroupMember member) { this.member = member; }
        @Override public DCComGroupMember getMember() { return member; }
        /**
         * The coordinator is this host's own address, built from the factory's group dcA and host
         * a1.
         */
        @Override public String getCoordinator() { return "dcA/a1"; }
        @Override public boolean isCoordinator() { return true; }
        @Override public boolean isConnected() { return true; }
        @Override public boolean sendMessage(Set<String> subgroup, String dst, Serializable object) { return true; }
        /**
         * A fresh mutable set is returned on each call.
         */
        @Override public Set<String> getMembers() { return new HashSet<>(Collections.singleton("dcA/a1")); }
        @Override public boolean start() { return true; }
        @Override public boolean stop() { return true; }
        @Override public boolean isStarted() { return true; }
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @AfterEach
    void shutdown() {
        // shutdownNow also interrupts any view-change task still running.
        executor.shutdownNow();
    }

    private DCComRouter startRouter(AbstractDCComChannel localChannel) {
        Factory factory = new Factory();
        factory.localChannel = localChannel;
        DCComRouter router = new DCComRouter(factory, null);
        // The executor is set before start, so view changes raised during start run on it.
        router.setViewChangeExecutor(executor);
        assertTrue(router.start());
        return router;
    }

    @Test
    void sendWithoutLocalChannelFailsInsteadOfThrowing() {
        // assertTrue in startRouter shows that the router starts even without a local channel.
        DCComRouter router = startRouter(null);

        // The four addresses cover another data center, another dcA host, the host
        // HOST_WITH_SINGLETON_SERVICES, and an empty group with host a2. Each must return false
        // rather than throw.
        assertFalse(router.sendMessage("dcB/b1", "to another data center"));
        assertFalse(router.sendMessage("dcA/a2", "to another local host"));
        assertFalse(router.sendMessage("dcA/HOST_WITH_SINGLETON_SERVICES", "to the singleton host"));
        assertFalse(router.sendMessage("/a2", "to a local host by host name only"));
    }

    @Test
    void bridgeSendsAndRelaysToHostOfUnknownDataCenter() {
        DCComRouter router = startRouter(new BridgeChannel());

        // "/x9" has an empty group and host x9, which the factory places in no data center; as
        // coordinator, the router accepts it.
        assertTrue(router.sendMessage("/x9", "to a host of unknown data center"));
        // A relayed message addressed with "/x9" and "dcA/a2" must be processed without an
        // exception.
        assertDoesNotThrow(() -> router.receive("relayed", "/x9", "dcA/a2"));
    }
}
