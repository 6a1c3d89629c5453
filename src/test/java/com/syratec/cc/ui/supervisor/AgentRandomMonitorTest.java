/*
 * Checks that a random-monitor pick neither hangs nor monitors anyone when the only agent in the
 * pool is already monitored by another supervisor. The pool field and the nested pick task are
 * private, so the test reaches both through reflection and runs the task directly.
 */
package com.syratec.cc.ui.supervisor;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.MonitorType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;

class AgentRandomMonitorTest {

    /** The only pooled agent is monitored by another supervisor: the pick gives up at once. */
    @Test
    void pickEndsWhenEveryPooledAgentIsMonitoredElsewhere() throws Exception {
        CCSupervisor supervisor = mock(CCSupervisor.class);
        when(supervisor.getUserId()).thenReturn(1L);
        // The state map is a field, not a method, so it is assigned on the mock directly instead
        // of stubbed.
        supervisor.agentStateMap = new HashMap<>();
        AgentStateValue agent = new AgentStateValue("agent", 10L);
        // Monitoring by user 2, not the supervisor's own id 1, makes this agent taken by someone
        // else.
        agent.updateAgentMonitoring(2L, MonitorType.SILENCE);
        supervisor.agentStateMap.put(10L, agent);

        AgentRandomMonitor monitor = new AgentRandomMonitor(supervisor);
        Field pool = AgentRandomMonitor.class.getDeclaredField("agentPoolSet");
        pool.setAccessible(true);
        @SuppressWarnings("unchecked")
        Set<Long> agentPool = (Set<Long>) pool.get(monitor);
        agentPool.add(10L);
        // The nested task is loaded by its binary name with a dollar sign, and its constructor
        // takes the enclosing monitor.
        Constructor<?> constructor = Class.forName(AgentRandomMonitor.class.getName() + "$RandomMonitorAgentTask")
                .getDeclaredConstructor(AgentRandomMonitor.class);
        constructor.setAccessible(true);
        Runnable pick = (Runnable) constructor.newInstance(monitor);

        // The preemptive timeout fails the test instead of hanging it if the pick keeps retrying.
        assertTimeoutPreemptively(Duration.ofSeconds(5), pick::run);
        verify(supervisor, never()).monitorAgent(any(), any());
    }
}
