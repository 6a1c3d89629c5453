package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.legs.AppLegMsg;
import com.syratec.cc.app.legs.AppLegState;

/**
 * Class incorporates basic and core functionality of UI as one part of Application Layer
 * implements UI Logic for one TCall,
 * defines behavior for AppTCall operations and it's state handling
 * there are several implementations of AppUIBase class
 * which define behavior of several legs interactions and responses to they are state changing
 * and responses to outer AppTCall/AppLeg messages
 */
public abstract class AppUIBase {
    private AppTCall tCall;

    /**
     * The no-argument form leaves the TCall null until setAppTCall is called, so getAppTCall may
     * return null for such instances.
     */
    protected AppUIBase() {tCall = null; }

    protected AppUIBase(AppTCall tCall) {
        // Only this constructor rejects a null TCall; setAppTCall does not check, so a later call
        // can still clear it.
        if (tCall == null)
            throw new NullPointerException("TCall for UI operation could not be NULL");

        this.tCall = tCall;
    }

    protected AppTCall getAppTCall() {
        return tCall;
    }

    protected void setAppTCall(AppTCall tCall) {
        this.tCall = tCall;
    }

    /**
     * allow override onLegMessage functionality
     * @param type of received message, see AppLegMsg:Type
     */
    public abstract void onLegMessage(AppLegMsg.Type type) ;

    /**
     * allow override onLegStateChanged functionality
     * @param legState see AppLegState:Type
     */
    public abstract void onLegStateChanged(AppLegState.Type legState) ;

    /**
     * allow override onChangeAcitveTCall functionality, does nothing by default
     * @param tcall the TCall that became active
     * @param legState see AppLegState:Type
     */
    public void onChangeAcitveTCall(AppTCall tcall, AppLegState.Type legState) {} ;

    /**
     * allow override onChangeAcitveTCall functionality
     */
    public abstract void onChangeAcitveTCall() ;

}
