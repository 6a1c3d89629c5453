/*
 * Checks that two AgentInfo objects built from the same arguments, including one shared skills
 * list, are equal and have equal hash codes.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AgentInfoTest {

    @Test
    void agentsBuiltFromTheSameSkillsAreEqual() {
        List<Long> skills = Arrays.asList(1L, 2L);
        AgentInfo a = new AgentInfo(7, null, null, 3, 1, "Ann", "ann", skills);
        AgentInfo b = new AgentInfo(7, null, null, 3, 1, "Ann", "ann", skills);

        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
    }
}
