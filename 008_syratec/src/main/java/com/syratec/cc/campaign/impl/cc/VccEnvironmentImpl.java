/*
 * Groups four collaborators of one call center behind the VccEnvironment interface. The fields are
 * final and set only by the constructor, and each getter returns its argument unchanged.
 */
package com.syratec.cc.campaign.impl.cc;

import com.syratec.cc.campaign.impl.cc.interfaces.DialingRestriction;
import com.syratec.cc.campaign.impl.cc.interfaces.VccEnvironment;
import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.spi.CallCenterService;

// Holds the call center service, switchover state, P2M proxy and
// dialing restriction of a call center
public class VccEnvironmentImpl implements VccEnvironment {

    /**
     * No argument is checked, so a null passed here is what the matching getter returns.
     */
    public VccEnvironmentImpl(CallCenterService callCenterService, 
            SwitchoverState switchoverState,
            P2MProxy p2MProxy,
            DialingRestriction dialingRestriction) {
        this.callCenterService = callCenterService;
        this.switchoverState = switchoverState;
        this.p2MProxy = p2MProxy;
        this.dialingRestriction = dialingRestriction;
    }

    @Override
    public CallCenterService getCallCenterService() {
        return callCenterService;
    }

    @Override
    public SwitchoverState getSwitchoverState() {
        return switchoverState;
    }

    @Override
    public P2MProxy getP2MProxy() {
        return p2MProxy;
    }

    /**
     * The result is queried live; for example, a DialingRestrictionAdapter answers from its
     * controller's state at the time isDialingRestricted is called.
     */
    @Override
    public DialingRestriction getDialingRestriction() {
        return dialingRestriction;
    }

    
    private final CallCenterService callCenterService;
    private final SwitchoverState switchoverState;
    private final P2MProxy p2MProxy;
    private final DialingRestriction dialingRestriction;
}
