package com.syratec.cc.campaign.impl.switchover;

import com.syratec.inf.dc.DCNotifier;
import com.syratec.inf.dc.DCSubscriber;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.maintenance.SwitchoverManager;

import javax.naming.NamingException;

//-------------------------------------------------------------------------------
/**
 * <pre>
 * {@link CcsEnvironment}
 * Actual getters
 * </pre>
 */
//-------------------------------------------------------------------------------
public interface CcsEnvironment {

    //-------------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    /**
     * Init Maintenance Manager
     */
    public SwitchoverManager getMaintenanceManager() throws RuntimeInfException;

    //---------------------------------------------------------------------------
    /**
     * Init DCSubscriber
     */
    public DCSubscriber getDCSubscriber() throws Exception;

    //---------------------------------------------------------------------------
    /**
     * Init DCNotifier
     */
    public DCNotifier getDCNotifier() throws NamingException;


}
