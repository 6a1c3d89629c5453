/*
 * Groups four environment services behind one interface: the call center service, the dialing
 * restriction check, the switchover state and the P2MProxy.
 */
package com.syratec.cc.campaign.impl.cc.interfaces;

import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.spi.CallCenterService;

public interface VccEnvironment {

    CallCenterService getCallCenterService();

    DialingRestriction getDialingRestriction();

    SwitchoverState getSwitchoverState();

    P2MProxy getP2MProxy();

}
