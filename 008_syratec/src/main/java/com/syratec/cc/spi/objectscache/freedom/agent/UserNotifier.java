/*
 * Relays changed user cache entries to the agent messenger, wrapping each in an FdmUserValue and
 * sending updated ids, then removed values, each only when that group is non-empty.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.freedom.FdmUserValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class UserNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, UserValue> {
    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<UserValue>> values) {
        ModifiedValues<FdmUserValue> modified = new ModifiedValues<>(values, FdmUserValue::new);

        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.userUpdated(modified.getUpdatedValuesIds());
        }

        // Unlike the updated branch, removals are passed as the value collection from
        // getRemovedValues, not as an id array.
        if (!modified.getRemovedValues().isEmpty()) {
            messenger.userRemoved(modified.getRemovedValues());
        }
    }
}
