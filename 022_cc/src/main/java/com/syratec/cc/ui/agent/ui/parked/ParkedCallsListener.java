/*
 * Callbacks for the actions an agent picks on parked calls: transfer, merge two calls, conference
 * and retrieve.
 */
package com.syratec.cc.ui.agent.ui.parked;

import com.syratec.cc.ui.agent.model.ParkedCall;

public interface ParkedCallsListener
{
    void transfer(ParkedCall call);
    void merge(ParkedCall call, ParkedCall anotherCall);

    void addToConference(ParkedCall call);

    void retrieveCall(ParkedCall call);
}
