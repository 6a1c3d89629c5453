/*
 * Checks the agent statistics field firstCallResolution. It reads null without a dashboard context
 * and otherwise gives the share of total calls counted by dispositions with flag 22, as a
 * percentage.
 */
package com.syratec.inf.dashboard.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syratec.inf.dashboard.data.DashboardContext;
import com.syratec.inf.interfaces.AgentStatsValue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

class AgentStatsFieldsTest {

    @BeforeEach
    @AfterEach
    void clearContext() {
        EntityDataField.setDashboardContext(null);
    }

    @Test
    void firstCallResolutionValueIsThePercentagePutWrites() {
        EntityDataField field = EntityDataType.AGENT_STATS.findFieldById("firstCallResolution");
        AgentStatsValue value = new AgentStatsValue();
        value.setTotalCalls(12);
        // With no context set, the field has no value.
        assertNull(field.getFieldValue(value));

        DashboardContext context = Mockito.mock(DashboardContext.class);
        Mockito.when(context.sumUpDispositionsByFlag(Mockito.any(), Mockito.eq(22))).thenReturn(3);
        EntityDataField.setDashboardContext(context);
        // Three matching dispositions out of 12 total calls gives 3 / 12 * 100 = 25.0.
        assertEquals(25.0, field.getFieldValue(value));
    }
}
