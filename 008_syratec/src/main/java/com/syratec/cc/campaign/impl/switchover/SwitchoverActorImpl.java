/*
 * Supplies one shared Actor, built with a fixed description, that is used to register and remove
 * switchover restrictions.
 */
package com.syratec.cc.campaign.impl.switchover;

import com.syratec.cc.campaign.impl.rc.interfaces.Actor;

/*
 * Actor используемый для регистрации и удаления рестрикций.
 */
public class SwitchoverActorImpl extends Actor {
    private static final String DESCRIPTION = "Switchver actor";   
    private static final Actor ACTOR = new SwitchoverActorImpl();
    
    private SwitchoverActorImpl()
    {
        super(DESCRIPTION);
    }

    /**
     * Returns the same instance on every call; the private constructor blocks other instances.
     */
    static final Actor construct() { return ACTOR; }
}
