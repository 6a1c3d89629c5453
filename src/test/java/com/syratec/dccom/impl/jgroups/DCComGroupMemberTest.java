/*
 * Checks that removing a group member's only channel is refused: removeChannel returns false, and
 * the channel stays started and still points to the member.
 */
package com.syratec.dccom.impl.jgroups;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DCComGroupMemberTest {

    @Test
    void removingTheOnlyChannelLeavesItRunningAndAttached() {
        DCComRouterTest.BridgeChannel channel = new DCComRouterTest.BridgeChannel() {
            // Unlike the base BridgeChannel, whose isStarted is fixed to true, this flag follows
            // start and stop, so a stop during removal would be visible.
            boolean started;
            @Override public boolean start() { started = true; return true; }
            @Override public boolean stop() { started = false; return true; }
            @Override public boolean isStarted() { return started; }
        };
        DCComGroupMember member = new DCComGroupMember(new DCComRouter(new DCComRouterTest.Factory(), null),
                new AbstractDCComChannel[] {channel});
        // The later isStarted check passes only if member.start started the channel, because the
        // flag begins as false.
        member.start();

        assertFalse(member.removeChannel(channel));

        assertTrue(channel.isStarted());
        assertSame(member, channel.getMember());
    }
}
