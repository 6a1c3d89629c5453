/*
 * Reports dial profile changes to the agent messenger as arrays of updated and removed ids, after
 * ModifiedValues applies the local convert. Each array is sent only when it is non-empty, so a
 * batch without changes reaches neither campaignProfileUpdated nor campaignProfileRemoved.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.agent.AgentCampaignProfileValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class CampaignProfileNotifier  implements FreedomObjectNotifier<FreedomAgentMessenger, DialProfileFullValue> {

    /**
     * Builds the agent-side view from the id, name, field view mode, the values of the field
     * views, the forced CAV views and the dispositions layout. The result is typed as
     * NamedIdObject<Long> to match what ModifiedValues is built with.
     */
    private static NamedIdObject<Long> convert(DialProfileFullValue value){
        return new AgentCampaignProfileValue(value.getId(), value.getName(), value.getDialProfileFieldViewMode(),
                value.getFieldViews().getValues(), value.getCtiForceToViewCavs(), value.getDispositionsUILayout());
    }

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<DialProfileFullValue>> values) {
        ModifiedValues<NamedIdObject<Long>> modified = new ModifiedValues<>(values, CampaignProfileNotifier::convert);

        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.campaignProfileUpdated(modified.getUpdatedValuesIds());
        }
        if (modified.getRemovedValuesIds().length > 0) {
            messenger.campaignProfileRemoved(modified.getRemovedValuesIds());
        }
    }
}
