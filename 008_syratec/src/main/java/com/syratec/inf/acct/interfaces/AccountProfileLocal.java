/*
 * Local EJB view of an account profile: its name, decimal count, maximum balance, per-agent and
 * per-inbound-line costs, main and backup dial plans, and linked accounts. It is also a
 * NamedObject.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface AccountProfileLocal extends EJBLocalObject, NamedObject {
	public Long getId();
	public String getEntityVersion() ;

	public String getName();
	public void setName( String name );

	public Collection getAccounts();

	public int getDecimals();
	public void setDecimals( int decimals );

	public double getMaxBalance();
	public void setMaxBalance( double maxBalance );

	public double getAgentUnitCost(); 
	public void setAgentUnitCost( double agentUnitCost ); 

	public double getInboundLineUnitCost(); 
	public void setInboundLineUnitCost( double inboundLineUnitCost ); 

	/**
	 * Returns only the dial plan's id, alongside getDialPlan, which returns the entity.
	 */
	public Long getDialPlanId();

	public DialPlanLocal getDialPlan();
	public void setDialPlan( DialPlanLocal dailPlanLocal );

	public Long getBackupDCDialPlanId();

	public DialPlanLocal getBackupDCDialPlan();
	public void setBackupDCDialPlan( DialPlanLocal dailPlanLocal );
}
