/*
 * Pins the build's version id, its major version and the supervisor and agent titles derived from
 * it.
 */
package com.syratec.cc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void reportsTitlesAndMajorVersionOfThisBuild() {
        assertEquals("13.0.6", Version.VERSION_ID);
        assertEquals("13.0", Version.getMajorVersion(Version.VERSION_ID));
        assertEquals("Virtual Contact Center - Supervisor v13.0.6", Version.DOMAIN_SUPERVISOR_TITLE);
        assertEquals("VCC Agent", Version.AGENT_TITLE);
    }
}
