/*
 * Turns a batch of changed speed-dial cache entries into agent messenger notifications. Each entry
 * is converted to its light value through AgentObjectsConvertor, and ModifiedValues splits the
 * batch into updated and removed ids. The messenger then gets one call per non-empty group,
 * updates before removals.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class SpeedDialNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, SpeedDialAdapter> {
    private static SpeedDialLightValue convert(SpeedDialAdapter value) {
        return AgentObjectsConvertor.convert(value.getValue());
    }

    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<SpeedDialAdapter>> values) {
        ModifiedValues<SpeedDialLightValue> modified = new ModifiedValues<>(values, SpeedDialNotifier::convert);

        // Both checks keep the messenger from being called with an empty id array, so a batch
        // holding only removals produces only speedDialRemoved.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.speedDialUpdated(modified.getUpdatedValuesIds());
        }

        if (modified.getRemovedValuesIds().length > 0) {
            messenger.speedDialRemoved(modified.getRemovedValuesIds());
        }
    }
}
