/*
 * Declares the local view of a dial plan entity: read-only id, entity version and related
 * collections, read-write name, DNIS flag and minimum call balance, plus getDialPlanKeyValue for
 * the id-and-name value object.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

@SuppressWarnings("all") 
public abstract interface DialPlanLocal
  extends EJBLocalObject, NamedObject
{

  public Long getId();

  public String getEntityVersion();

  public String getName();

  public void setName(String name);

  public boolean getIsDnisDialPlan();

  public void setIsDnisDialPlan(boolean isDnisDialPlan);

  public Collection getAccountProfiles();

  public Collection getAccountProfilesBackup();

  public double getMinBalanceForCall();

  public void setMinBalanceForCall(double minBalanceForCall);

  public Collection getBillRates();

  public DialPlanKeyValue getDialPlanKeyValue();

}
