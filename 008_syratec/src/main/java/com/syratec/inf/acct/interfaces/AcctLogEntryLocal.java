package com.syratec.inf.acct.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * A part of AcctLog. Represents "debit" or "credit" or similar
 * operation, i.e. certain atomic action.
 */
public interface AcctLogEntryLocal extends EJBLocalObject {
	Long getId();

	long getTime();

	/**
	 * Holds one of the action codes from AcctLog, CREDIT being 1 and DEBIT being 2.
	 */
	int getAction();
	public void setAction(int action);

	double getAmount();
	void setAmount(double amount);

	String getComment();
	void setComment(String comment);

	/**
	 * The statement that this entry belongs to.
	 */
	AcctStmtLocal getAccountStatement();
	
	AcctLogEntryValue getAcctLogEntryValue();

	public void setAcctLogEntryValue(AcctLogEntryValue value);
}
