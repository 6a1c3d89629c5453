/*
 * Package-private CcsEnvironment that returns the SwitchoverManager given to its constructor,
 * takes the DC subscriber from DCClient, and on each call looks up the DC notifier as the service
 * named DataController.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.inf.dc.DCClient;
import com.syratec.inf.dc.DCNotifier;
import com.syratec.inf.dc.DCSubscriber;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.service.VccServiceUtils;

import javax.naming.NamingException;

//-------------------------------------------------------------------------------
class CcsEnvironmentImpl implements CcsEnvironment {

    //-------------------------------------------------------------------------------
    private final SwitchoverManager switchoverManager;
    CcsEnvironmentImpl(final SwitchoverManager switchoverManager) {
        this.switchoverManager = switchoverManager;
    }

    //---------------------------------------------------------------------------
    @Override
    public SwitchoverManager getMaintenanceManager()
        throws RuntimeInfException {
        // Returns the constructor argument as it is, null included; nothing here throws.
        return switchoverManager;
    }

    //---------------------------------------------------------------------------
    @Override
    public DCSubscriber getDCSubscriber()
        throws Exception {
        return DCClient.getDCSubscriber();
    }

    //---------------------------------------------------------------------------
    @Override
    public DCNotifier getDCNotifier()
        throws NamingException {
        // The lookup result is cast, so a registered service of another type fails here with
        // ClassCastException rather than at its first use.
        return (DCNotifier) VccServiceUtils.getService("DataController");
    }
}
