/*
 * Forwards agent group changes to the agent messenger as id arrays. The batch is wrapped in
 * ModifiedValues with AgentObjectsConvertor::convert, and then the updated ids and the removed ids
 * go out in two separate calls.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.agent.AgentGroupValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class AgentGroupNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, AgentGroupFullValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<AgentGroupFullValue>> values) {
        ModifiedValues<AgentGroupValue> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);

        // Each call is skipped when its array is empty, so a batch with only removals sends no
        // update message.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.agentGroupUpdated(modified.getUpdatedValuesIds());
        }
        if (modified.getRemovedValuesIds().length > 0) {
            messenger.agentGroupRemoved(modified.getRemovedValuesIds());
        }
    }
}
