/*
 * Reports prompt changes to the agent messenger as id arrays, after ModifiedValues converts each
 * entry with AgentObjectsConvertor::convert.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class PromptNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, PromptValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<PromptValue>> values) {
        ModifiedValues<AgentPromptValue> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);

        // Updated ids and removed ids go out in two separate calls. Each call is skipped when its
        // array is empty, so an unchanged batch sends nothing.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.promptUpdated(modified.getUpdatedValuesIds());
        }
        if (modified.getRemovedValuesIds().length > 0) {
            messenger.promptRemoved(modified.getRemovedValuesIds());
        }
    }
}
