/*
 * Checks that a JGroups channel whose protocol stack cannot be built reports failure from start
 * and stays not started. It also checks that a second start rebuilds the stack instead of
 * remembering the first failure.
 */
package com.syratec.dccom.impl.jgroups;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jgroups.conf.ProtocolConfiguration;
import org.jgroups.conf.ProtocolStackConfigurator;
import org.junit.jupiter.api.Test;

class DCComChannelJGroupsTest {

    @Test
    void failedStartCanBeRetried() {
        AtomicInteger attempts = new AtomicInteger();
        ProtocolStackConfigurator broken = new ProtocolStackConfigurator() {
            @Override
            public String getProtocolStackString() {
                return "";
            }

            @Override
            public List<ProtocolConfiguration> getProtocolStack() {
                // Each attempt to build the stack is counted and then fails, so the count equals
                // the number of times start reached stack construction.
                attempts.incrementAndGet();
                throw new IllegalStateException("stack cannot be built");
            }
        };
        DCComChannelJGroups channel = new DCComChannelJGroups("dcA", "local", broken);

        assertFalse(channel.start());
        assertFalse(channel.isStarted());
        assertFalse(channel.start());
        // Two starts led to two stack builds: the failed start left no state that made the second
        // call skip the build.
        assertEquals(2, attempts.get());
    }
}
