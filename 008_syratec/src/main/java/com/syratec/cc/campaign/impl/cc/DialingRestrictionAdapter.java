/*
 * Answers whether dialing is restricted by asking the dialing restrictions controller whether it
 * currently contains the execute restriction. That restriction is built once from the controller's
 * own factory.
 */
package com.syratec.cc.campaign.impl.cc;

import com.syratec.cc.campaign.impl.cc.interfaces.DialingRestriction;
import com.syratec.cc.campaign.impl.rc.interfaces.DialingControllerRestrictionFactory;
import com.syratec.cc.campaign.impl.rc.interfaces.Restriction;
import com.syratec.cc.campaign.impl.rc.interfaces.RestrictionsController;

public class DialingRestrictionAdapter implements DialingRestriction {

    public DialingRestrictionAdapter(RestrictionsController<DialingControllerRestrictionFactory> master) {
        this.master = master;
        // Built once, so every isDialingRestricted call checks the same restriction object against
        // the controller's state at that moment.
        dialingRestriction = master.getRestrictionFactory().constructExecuteRestriction();
    }

    @Override
    public boolean isDialingRestricted() {
        return master.contains(dialingRestriction);
    }

    @Override
    public String toString() {
        return " { Adapter: " + master.toString() + " }";
    }
    
    private final RestrictionsController<DialingControllerRestrictionFactory> master;
    private final Restriction dialingRestriction;
    
}
