/*
 * Reports classic connector changes to the agent messenger. ModifiedValues converts the batch with
 * AgentObjectsConvertor::convert, then the updated ids go to connectorUpdated and the removed ids
 * go to connectorRemoved.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class ConnectorNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, ConnectorValue> {

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<ConnectorValue>> values) {
        ModifiedValues<AgentConnectorValue> modified = new ModifiedValues<>(values, AgentObjectsConvertor::convert);

        // Each messenger call is skipped when its id array is empty, so an empty or unchanged
        // batch sends nothing.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.connectorUpdated(modified.getUpdatedValuesIds());
        }

        if (modified.getRemovedValuesIds().length > 0) {
            messenger.connectorRemoved(modified.getRemovedValuesIds());
        }
    }
}
