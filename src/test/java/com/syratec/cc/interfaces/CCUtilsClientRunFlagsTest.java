/*
 * Checks CCUtils.adjustClientRunFlags, which clears Java and web client run permissions in a flag
 * array by domain flags and role names, then returns the same array. Domain flags 0 leave only the
 * Java clients, WEB_ONLY only the web clients, and WEB_ENABLED both. Supervisor clients also need
 * the DomainSupervisor role, and an all-false array stays all false.
 */
package com.syratec.cc.interfaces;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.inf.interfaces.RoleValue;

import org.junit.jupiter.api.Test;

class CCUtilsClientRunFlagsTest {

    /**
     * Bit positions in the domain flags passed as the third argument.
     */
    private static final long WEB_ONLY = 1L << 8;
    private static final long WEB_ENABLED = 1L << 46;

    private static final int AGENT_JAVA = UserPermission.CAN_RUN_JAVA_CLIENT.getIndex();
    private static final int AGENT_WEB = UserPermission.CAN_RUN_WEB_CLIENT.getIndex();
    private static final int SUPERVISOR_JAVA = UserPermission.CAN_RUN_JAVA_SUPERVISOR.getIndex();
    private static final int SUPERVISOR_WEB = UserPermission.CAN_RUN_WEB_SUPERVISOR.getIndex();

    private static boolean[] allRunFlags() {
        // The four run permissions start granted, so each test sees only what the adjustment takes
        // away.
        boolean[] flags = new boolean[256];
        flags[AGENT_JAVA] = true;
        flags[AGENT_WEB] = true;
        flags[SUPERVISOR_JAVA] = true;
        flags[SUPERVISOR_WEB] = true;
        return flags;
    }

    private static RoleValue[] roles(String... names) {
        RoleValue[] roles = new RoleValue[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each role gets its array position as id and the given name; the tests vary only the
            // names.
            roles[i] = new RoleValue((long) i, names[i]);
        }
        return roles;
    }

    @Test
    void aJavaOnlyDomainTakesTheWebClientsAway() {
        boolean[] flags = allRunFlags();
        // assertSame shows the array is changed in place and returned, not copied.
        assertSame(flags, CCUtils.adjustClientRunFlags(flags, roles("Agent", "DomainSupervisor"), 0L));
        assertTrue(flags[AGENT_JAVA]);
        assertFalse(flags[AGENT_WEB]);
        assertTrue(flags[SUPERVISOR_JAVA]);
        assertFalse(flags[SUPERVISOR_WEB]);
    }

    @Test
    void aWebOnlyDomainTakesTheJavaClientsAway() {
        boolean[] flags = CCUtils.adjustClientRunFlags(allRunFlags(), roles("Agent", "DomainSupervisor"), WEB_ONLY);
        assertFalse(flags[AGENT_JAVA]);
        assertTrue(flags[AGENT_WEB]);
        assertFalse(flags[SUPERVISOR_JAVA]);
        assertTrue(flags[SUPERVISOR_WEB]);
    }

    @Test
    void clientsOfARoleTheUserLacksAreTakenAway() {
        boolean[] flags = CCUtils.adjustClientRunFlags(allRunFlags(), roles("Agent"), WEB_ENABLED);
        assertTrue(flags[AGENT_JAVA]);
        assertTrue(flags[AGENT_WEB]);
        assertFalse(flags[SUPERVISOR_JAVA]);
        assertFalse(flags[SUPERVISOR_WEB]);
    }

    @Test
    void nothingIsGranted() {
        boolean[] flags = CCUtils.adjustClientRunFlags(new boolean[256], roles("Agent", "DomainSupervisor"), WEB_ENABLED);
        assertFalse(flags[AGENT_JAVA]);
        assertFalse(flags[AGENT_WEB]);
        assertFalse(flags[SUPERVISOR_JAVA]);
        assertFalse(flags[SUPERVISOR_WEB]);
    }
}
