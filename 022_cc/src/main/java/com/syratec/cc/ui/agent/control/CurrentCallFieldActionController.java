/*
 * Call-field action controller for the current call that never allows placing a call, since
 * canMakeCall always returns false.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;

class CurrentCallFieldActionController extends CallFieldActionController
{

    public CurrentCallFieldActionController(AgentCallback callback)
    {
        super(callback);
    }

    @Override
    protected boolean canMakeCall()
    {
        return false;
    }
}
