package com.syratec.dccom.impl.jgroups;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DCComGroupMemberMendTest {

    @Test
    void removingTheOnlyChannelLeavesItRunningAndAttached() {
        DCComRouterMendTest.BridgeChannel channel = new DCComRouterMendTest.BridgeChannel() {
            boolean started;
            @Override public boolean start() { started = true; return true; }
            @Override public boolean stop() { started = false; return true; }
            @Override public boolean isStarted() { return started; }
        };
        DCComGroupMember member = new DCComGroupMember(new DCComRouter(new DCComRouterMendTest.Factory(), null),
                new AbstractDCComChannel[] {channel});
        member.start();

        assertFalse(member.removeChannel(channel));

        assertTrue(channel.isStarted());
        assertSame(member, channel.getMember());
    }
}
