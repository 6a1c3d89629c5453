/*
 * Reports CRM contact field changes to the agent messenger as id arrays. ModifiedValues first
 * converts each entry to its agent-side light form with AgentObjectsConvertor::convert.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class ContactFieldNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, CRMFieldInfoLight> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<CRMFieldInfoLight>> values) {
        ModifiedValues<AgentCRMFieldInfoLight> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);

        // Updated ids and removed ids are sent in separate calls, each only when its array holds
        // at least one id.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.contactFieldUpdated(modified.getUpdatedValuesIds());
        }
        if (modified.getRemovedValuesIds().length > 0) {
            messenger.contactFieldRemoved(modified.getRemovedValuesIds());
        }
    }
}
