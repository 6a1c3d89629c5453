/*
 * Declares how hold requestors are added, swapped or removed under a named hold function, and how
 * a call is bridged to, or detached from, the FileCyclicPlayer serving a requestor.
 */
package com.syratec.telecom;

import com.syratec.cc.app.AppTCall;
import com.syratec.telecom.interfaces.TelecomException;

public interface HoldService
{
	void addHoldRequestor( Object requestor, String holdFunction ) throws TelecomException;
	void swapHoldRequestor( Object requestor, String holdFunction ) throws TelecomException;
	void removeHoldRequestor( Object requestor );
    String showHoldRequestors();
    void resetHoldThreads();

    FileCyclicPlayer bridgeChannelToHoldRequestor( Object requestor, AppTCall call );
    void breakBridgeToHoldRequestor( FileCyclicPlayer fileName, AppTCall call );

}
