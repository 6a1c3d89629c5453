/*
 * Reports skill changes to the agent messenger as id arrays. The converter here is
 * CCExtendedAgentSessionImpl::createFdmUserGroupValue rather than AgentObjectsConvertor.
 */
package com.syratec.cc.spi.objectscache.freedom.agent;

import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.freedom.FdmUserGroupValue;
import com.syratec.cc.interfaces.freedom.ModifiedValues;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.spi.CCExtendedAgentSessionImpl;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectNotifier;
import com.syratec.messenger.freedom.agent.FreedomAgentMessenger;

import java.util.Collection;

final class SkillNotifier implements FreedomObjectNotifier<FreedomAgentMessenger, UserGroupFullValue> {


    @Override
    public void objectUpdated(FreedomAgentMessenger messenger, Collection<UpdatedValue<UserGroupFullValue>> values) {
        ModifiedValues<FdmUserGroupValue> modified = new ModifiedValues<>(values, CCExtendedAgentSessionImpl::createFdmUserGroupValue);

        // Updated and removed skill ids are sent in separate calls, each only when its array is
        // non-empty.
        if (modified.getUpdatedValuesIds().length > 0) {
            messenger.skillUpdated(modified.getUpdatedValuesIds());
        }

        if (modified.getRemovedValuesIds().length > 0) {
            messenger.skillRemoved(modified.getRemovedValuesIds());
        }
    }
}
