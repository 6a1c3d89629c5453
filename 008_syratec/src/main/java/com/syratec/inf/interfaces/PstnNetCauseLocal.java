/*
 * Local EJB view of one net cause mapping. Id and entity version are read-only, while net cause,
 * dial event and the owning carrier group can be read and changed.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.CarrierGroupLocal;

import javax.ejb.EJBLocalObject;

public interface PstnNetCauseLocal extends EJBLocalObject {

  public Long getId();
  
  public String getEntityVersion();
  public int getNetCause();
  public void setNetCause(int newVal);
  public int getDialEvent();
  public void setDialEvent(int newVal);
  public CarrierGroupLocal getCarrierGroup();
  public void setCarrierGroup(CarrierGroupLocal newVal);
}
