/*
 * Checks that each host's server ids start at 0 and follow the order in which it claims boards,
 * not the board number: hostA's board 1, claimed first, gets 0, and its board 0 gets 1.
 */
package com.syratec.telecom.ac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;

class ServerIdManagerImplTest {

    @Test
    void boardOneMayBeClaimedBeforeBoardZero() {
        ServerIdManagerImpl ids = new ServerIdManagerImpl(Logger.getLogger(ServerIdManagerImplTest.class));
        assertEquals(0, ids.getServerIdForHost("hostA", 1));
        assertEquals(0, ids.getServerIdForHost("hostB", 0));
        assertEquals(1, ids.getServerIdForHost("hostA", 0));
        assertEquals(1, ids.getServerIdForHost("hostB", 1));
    }
}
