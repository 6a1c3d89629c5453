/*
 * Checks that process fills each requested target variable on its own, so an attribute that cannot
 * be computed for the given skills does not stop the others. Two attributes are requested against
 * a list of two skill ids.
 */
package com.syratec.ivr.modules.executors;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyList;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.cc.acd.CCACDManager;
import com.syratec.inf.interfaces.StatsManager;
import com.syratec.ivr.modules.data.SystemInfoModuleData.StatsTimeRange;
import com.syratec.ivr.modules.data.SystemInfoModuleData.SystemInfoAttr;
import com.syratec.ivr.modules.data.VariableSelection;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variables;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class AcdStatsObtainHelperTest {

    /** A snapshot attribute that needs one skill fails alone; EWT for two skills is still set. */
    @Test
    void wrongSkillCountDoesNotSkipEwt() throws Exception {
        Variables variables = mock(Variables.class);
        CCACDManager acdManager = mock(CCACDManager.class);
        // Any skill list gets an estimated wait of 30, so only the helper's own handling decides
        // whether ewt gets set.
        when(acdManager.getEstimatedWaitTime(anyList())).thenReturn(30);
        Map<SystemInfoAttr, VariableSelection> targets = new HashMap<>();
        // Each target maps an attribute to the variable it should fill.
        targets.put(SystemInfoAttr.ACD_STATS_CALLS_IN_QUEUE, new VariableSelection(true, "inQueue"));
        targets.put(SystemInfoAttr.SKILL_TRANSFER_EWT, new VariableSelection(true, "ewt"));

        // Two skill ids are passed, a count the calls-in-queue attribute cannot use.
        new AcdStatsObtainHelper(targets, StatsTimeRange.LIFETIME, Arrays.asList(1L, 2L), variables,
                acdManager, mock(StatsManager.class), TimeZone.getTimeZone("UTC")).process();

        // Only ewt is verified, and an exception escaping process would have failed the test
        // before this check.
        verify(variables).setValue(eq("ewt"), any(Value.class));
    }
}
