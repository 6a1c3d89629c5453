/*
 * Reports reason code changes to the agent messenger, converting each entry with
 * AgentObjectsConvertor::convert.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class ReasonCodeNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, ReasonCodeLightValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<ReasonCodeLightValue>> values) {
        ModifiedValues<AgentReasonCodeValue> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);

        // The check uses the id array, but reasonCodeUpdated receives the converted values
        // themselves, while removals are sent only as ids. Each side is skipped when it is empty.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.reasonCodeUpdated(modified.getUpdatedValues());
        }

        if (modified.getRemovedValuesIds().length > 0) {
            messenger.reasonCodeRemoved(modified.getRemovedValuesIds());
        }
    }
}
