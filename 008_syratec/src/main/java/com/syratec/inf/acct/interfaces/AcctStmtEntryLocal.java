/*
 * Local bean view of one statement line: category, unit cost and units, its statement, and bulk
 * get and set through AcctStmtEntryValue.
 */
package com.syratec.inf.acct.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Contains an entry in the account statement.
 */
public interface AcctStmtEntryLocal extends EJBLocalObject {
	Long getId();

	String getCategory();
	void setCategory(String category);

	double getUnitCost();
	void setUnitCost(double unitCost);
	
	double getUnits();
	void setUnits(double units);

	AcctStmtLocal getAccountStatement();

	AcctStmtEntryValue getAcctStmtEntryValue();

	public void setAcctStmtEntryValue(AcctStmtEntryValue value);
}
