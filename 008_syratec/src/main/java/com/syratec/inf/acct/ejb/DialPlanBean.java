/*
 * Defines the persistent dial plan entity: a name, a DNIS flag, a minimum balance for calls,
 * related account profiles (plus a separate backup collection of them) and bill rates. The
 * container implements all abstract accessors. ejbCreate assigns a key from IdFactory and stores
 * the three scalar values; relationships are not touched there. ejbHomeExecuteQL runs a
 * caller-supplied query with parameters through the select method.
 */
package com.syratec.inf.acct.ejb;

import com.syratec.inf.acct.interfaces.AccountProfileLocal;
import com.syratec.inf.acct.interfaces.BillRateLocal;
import com.syratec.inf.acct.interfaces.DialPlanKeyValue;
import com.syratec.inf.acct.interfaces.DialPlanLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * 
 * The local Entity bean implementation for <tt>DialPlan</tt>.
 */
public abstract class DialPlanBean implements EntityBean, DialPlanLocal {

	private static final String RCSID =
		"$Id$";

	/* Properties */
	public abstract Long getId();
	public abstract void setId(Long id);

	@AdvancedSearch.Ignore
	public abstract String getEntityVersion();
	public abstract void setEntityVersion(String entityVersionLock);

	public abstract String getName();
	public abstract void setName(String name);

	/**
	 * The boolean property uses a get prefix, so its property name is isDnisDialPlan, matching the
	 * setter.
	 */
	public abstract boolean getIsDnisDialPlan();
	public abstract void setIsDnisDialPlan(boolean isDnisDialPlan);

	/* Relationships */
	public abstract Collection<AccountProfileLocal> getAccountProfiles();
	public abstract void setAccountProfiles(Collection<AccountProfileLocal> domains);

	// Back up list of AccountProfileLocal
	public abstract Collection<AccountProfileLocal> getAccountProfilesBackup();
	public abstract void setAccountProfilesBackup(
			Collection<AccountProfileLocal> accountProfilesBackup);

	/**
	 * The search label differs from the property name, so search users see Minimum Balance rather
	 * than minBalanceForCall.
	 */
	@AdvancedSearch.Name("Minimum Balance")
	public abstract double getMinBalanceForCall();
	public abstract void setMinBalanceForCall(double minBalanceForCall);

	public abstract Collection<BillRateLocal> getBillRates();
	public abstract void setBillRates(Collection<BillRateLocal> billRates);


	/**  DialPlanKeyValue property */

    public abstract DialPlanKeyValue getDialPlanKeyValue();
    public abstract void setDialPlanKeyValue(DialPlanKeyValue DialPlanKeyValue);

	/**
	 * Takes its key from IdFactory under the DialPlan name, as a full Long rather than the short
	 * form. The three arguments map one-to-one onto the name, minimum balance and DNIS flag.
	 * Account profiles and bill rates are left for later calls.
	 */
	public Long ejbCreate(String name, double minBalanceForCall, boolean isDnisDialPlan) throws CreateException {
		setId(IdFactory.getIdFor("DialPlan"));

		setName(name);
		setMinBalanceForCall(minBalanceForCall);
		setIsDnisDialPlan(isDnisDialPlan);

		// The id set above is returned as the primary key the container records for the new
		// entity.
		return getId();
	}

	public abstract Collection<?> ejbSelectSATSearch(String query, Object[] params)
   	throws FinderException;

	/**
	 * ejbHomeExecuteQL - Route the given QL query through the SAT search select.
	 *
	 * @param query QL query.
	 * @param params Parameters included with the QL query.
	 * @return  Collection matching the query.
	 * @throws FinderException  query issues
	 */
	public Collection<?> ejbHomeExecuteQL(String query, Object[] params) throws FinderException {
		// Query and parameters pass through unchanged, so a caller's query must be valid for the
		// select method, and its FinderException propagates as is.
		return ejbSelectSATSearch(query, params);
	}
}
