/*
 * Local EJB view of heartbeat settings: a pong timeout in milliseconds and two flags. The values
 * are boxed Long and Boolean, so the types permit null.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface HeartbeatConfigLocal extends EJBLocalObject
{
    public Long getId();
    
    public Long getHeartbeatPongTimeoutMSec();
    
    public void setHeartbeatPongTimeoutMSec( Long heartbeatPongTimeoutMSec );
    
    public Boolean getCheckHeartbeatPong();
    
    public void setCheckHeartbeatPong( Boolean checkHeartbeatPong );
    
    public Boolean getVccConfigHasHighPriority();
    
    public void setVccConfigHasHighPriority( Boolean vccConfigHasHighPriority );
    
}
