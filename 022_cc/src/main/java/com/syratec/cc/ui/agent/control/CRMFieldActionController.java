package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AddressType;

/**
 * Creates call actions for CRM record fields; calls are allowed when the agent
 * may call external addresses.
 */

class CRMFieldActionController extends CallFieldActionController {

    public CRMFieldActionController(AgentCallback callback) {
        super(callback);
    }

    @Override
    protected boolean canMakeCall() {
        // The permission is checked on each call, not cached, so a change in external-call rights
        // takes effect at once.
        return getCallback().getPermissions().canMakeCallsTo(AddressType.EXTERNAL);
    }
}
