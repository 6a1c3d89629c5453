/*
 * Reports CAV changes to the agent messenger after converting them with
 * AgentObjectsConvertor::convert.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class CavNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, CAVFullValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<CAVFullValue>> values) {
        ModifiedValues<AgentCAVValue> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);

        // The check uses the id array, but the call sends the converted values themselves rather
        // than their ids. Removals still go out as ids, and each side is sent only when its array
        // is non-empty.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.cavUpdated(modified.getUpdatedValues());
        }

        if (modified.getRemovedValuesIds().length > 0) {
            messenger.cavRemoved(modified.getRemovedValuesIds());
        }
    }
}
