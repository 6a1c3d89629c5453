/*
 * Entity bean holding one heartbeat configuration: a pong timeout in milliseconds and two boolean
 * switches, all boxed so each can be null.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class HeartbeatConfigBean implements EntityBean {

  @SuppressWarnings("unused")
  public abstract Long getId();
  public abstract void setId(Long id);

  public abstract Long getHeartbeatPongTimeoutMSec();
  public abstract void setHeartbeatPongTimeoutMSec(Long value);
  
  public abstract Boolean getCheckHeartbeatPong();
  public abstract void setCheckHeartbeatPong(Boolean value);
  
  public abstract Boolean getVccConfigHasHighPriority();
  public abstract void setVccConfigHasHighPriority(Boolean value);
  
  
  public Long ejbCreate() throws CreateException {
    // Only the id is assigned at creation, from the "HeartbeatConfig" generator; the three
    // settings stay unset until their setters are called.
    setId(IdFactory.getIdFor("HeartbeatConfig"));
    return getId();
  }
  
}
