/*
 * Checks how SupervisorAppTypeResolver picks the client application type from a domain's extents
 * bits and a supervisor's user flags, plus-allowed setting and domain override. Each case goes
 * through resolve(), which packs the user settings into a SupervisorMiscConfig.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.cc.interfaces.ClientAppType;
import com.syratec.cc.interfaces.supervisor.SupervisorMiscConfig;

import org.junit.jupiter.api.Test;

class SupervisorAppTypeResolverTest {

    /**
     * Single bits of the domain extents, bit 8 and bit 46; tests combine them with | when both
     * apply.
     */
    private static final long WEB_ONLY = 1L << 8;
    private static final long WEB_ENABLED = 1L << 46;

    private final SupervisorAppTypeResolver resolver = new SupervisorAppTypeResolver();

    /**
     * Builds the 256-entry user flag array with only the given indices set; an index of 256 or
     * more throws ArrayIndexOutOfBoundsException.
     */
    private static boolean[] flags(int... set) {
        boolean[] flags = new boolean[256];
        for (int bit : set) {
            flags[bit] = true;
        }
        return flags;
    }

    private ClientAppType resolve(long extents, boolean[] userFlags, boolean overloaded, ClientAppType overload, boolean plusAllowed) {
        return resolver.resolveAllowedAppTypeForSupervisor(extents,
                new SupervisorMiscConfig(userFlags, overloaded, overload, plusAllowed));
    }

    @Test
    void userWithoutPermissionsRunsNothing() {
        assertEquals(ClientAppType.NONE, resolve(0L, flags(), false, null, true));
        assertEquals(ClientAppType.NONE, resolve(WEB_ENABLED, flags(), false, null, true));
        // A null flag array is handled like an empty one and gives NONE.
        assertEquals(ClientAppType.NONE, resolve(0L, null, false, null, true));
    }

    @Test
    void javaNeedsTheRunAndTheJavaPermission() {
        assertEquals(ClientAppType.JAVA, resolve(0L, flags(167, 165), false, null, false));
        assertEquals(ClientAppType.NONE, resolve(0L, flags(165), false, null, false));
        assertEquals(ClientAppType.NONE, resolve(0L, flags(167), false, null, false));
        // Flags 167 and 166 without the web extent give NONE, even with plus allowed.
        assertEquals(ClientAppType.NONE, resolve(0L, flags(167, 166), false, null, true));
    }

    @Test
    void webOnlyDomainRefusesJava() {
        assertEquals(ClientAppType.WEB, resolve(WEB_ONLY, flags(167, 165, 166), false, null, true));
        // Web-only still requires plus to be allowed; without it nothing runs.
        assertEquals(ClientAppType.NONE, resolve(WEB_ONLY, flags(167, 165, 166), false, null, false));
        // Even with both extent bits set, web-only refuses JAVA, and without flag 166 there is
        // nothing left to run.
        assertEquals(ClientAppType.NONE, resolve(WEB_ONLY | WEB_ENABLED, flags(167, 165), false, null, true));
    }

    @Test
    void webNeedsTheDomainsPlusApplication() {
        assertEquals(ClientAppType.BOTH, resolve(WEB_ENABLED, flags(167, 165, 166), false, null, true));
        // With plus not allowed, the same flags lose the web side and give only JAVA.
        assertEquals(ClientAppType.JAVA, resolve(WEB_ENABLED, flags(167, 165, 166), false, null, false));
        assertEquals(ClientAppType.WEB, resolve(WEB_ENABLED, flags(167, 166), false, null, true));
    }

    @Test
    void domainOverrideReplacesTheDomainType() {
        assertEquals(ClientAppType.WEB, resolve(WEB_ENABLED, flags(167, 165, 166), true, ClientAppType.WEB, true));
        assertEquals(ClientAppType.JAVA, resolve(WEB_ONLY, flags(167, 165, 166), true, ClientAppType.JAVA, true));
        // An override in force wins even when it is NONE or null, whatever the flags grant.
        assertEquals(ClientAppType.NONE, resolve(0L, flags(167, 165, 166), true, ClientAppType.NONE, true));
        assertEquals(ClientAppType.NONE, resolve(0L, flags(167, 165, 166), true, null, true));
        // an override that is not in force is ignored
        assertEquals(ClientAppType.JAVA, resolve(0L, flags(167, 165, 166), false, ClientAppType.WEB, true));
    }
}
