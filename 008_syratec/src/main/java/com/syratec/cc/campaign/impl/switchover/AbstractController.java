package com.syratec.cc.campaign.impl.switchover;

//-------------------------------------------------------------------------------
public interface AbstractController {

    //----------------------------------
    /**
     * Initialize.Start
     */
    public void init();

    //----------------------------------
    /**
     * Shutdown.Stop
     */
    public void shutdown();
    //----------------------------------

}
