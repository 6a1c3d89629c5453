/*
 * Resolves the active disposition ids of a campaign into disposition values, using the lookup the
 * same holder supplies.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.ui.agent.model.CampaignDispositionHolder;
import com.syratec.cc.ui.common.DispositionUtils;

import java.util.Collection;

/** The dispositions the agent may set for a campaign. */
public final class AgentCommonDispositionUtils {

    private AgentCommonDispositionUtils() {
    }

    /**
     * The ids and the lookup both come from one holder, so the result matches whatever that holder
     * currently reports as active.
     */
    public static Collection<AgentDispositionValue> getActiveDispositions(CampaignDispositionHolder holder) {
        return DispositionUtils.getDispositionsByIds(holder.getActiveDispositionIds(), holder.getDispositionGetter());
    }
}
