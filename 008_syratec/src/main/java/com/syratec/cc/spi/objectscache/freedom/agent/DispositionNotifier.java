/*
 * Reports disposition changes to the agent messenger as id arrays. ModifiedValues first converts
 * each entry with AgentObjectsConvertor::convert into the agent-side disposition value.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class DispositionNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, PDDispositionFullValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<PDDispositionFullValue>> values) {
        ModifiedValues<AgentDispositionValue> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);
        // Each side is sent only when its array is non-empty, so a batch of pure removals calls
        // only dispositionRemoved.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.dispositionUpdated(modified.getUpdatedValuesIds());
        }

        if (modified.getRemovedValuesIds().length > 0) {
            messenger.dispositionRemoved(modified.getRemovedValuesIds());
        }
    }
}
