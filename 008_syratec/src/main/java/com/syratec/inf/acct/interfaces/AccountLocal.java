/*
 * Local EJB view of an account: its identity and version, and its links to partition, reseller,
 * extents, profile, pruner profile and contact. It also carries the account number, billing code,
 * opening time, billing day and balance. Statements are added, listed and looked up through the
 * account itself. Balance movements go through credit, debit and authorize, which report failures
 * as AccountException, and account logs can be fetched per category name.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PrunerProfileLocal;
import com.syratec.inf.interfaces.ResellerLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/*
 *
 * Local interface for Enterprise Bean: Account
 */
public interface AccountLocal extends javax.ejb.EJBLocalObject
{
	public Long getId();
	public String getEntityVersion();

	public PartitionLocal getPartition();
	public ResellerLocal getReseller();
	public ExtentsLocal getExtents();

	public AccountProfileLocal getProfile();
	public void setProfile( AccountProfileLocal accountProfile );
	public Long getProfileId();

	public PrunerProfileLocal getPrunerProfile();
	public void setPrunerProfile( PrunerProfileLocal prunerProfile );

	public ContactLocal getContact();
	public void setContact( ContactLocal contact );

	public String getNum();
	public void setNum( String num );

	public String getBillingCode();
	public void setBillingCode( String billingCode );

	public long getOpened();

	public int getBillDay() ;
	/**
	 * Unlike the other setters this one declares AccountException, which callers must catch or
	 * pass on; the matching getter is named getBillDay.
	 */
	public void setBillingDay( int billingDay) throws AccountException;

	public Collection getAcctStmts() ;	
	public void addAcctStmt( AcctStmtValue acctStmtValue ) throws CreateException;
	public AcctStmtValue findAcctStmtByStmtId( long stmtTime ) throws FinderException;
	public Collection findAcctStmtIds() throws FinderException;

	public double getBalance();
	public void setBalance( double balance );

	public long getBalanceUpdatedTimestamp() ;

	/**
	 * A boxed Double, so unlike getBalance it can carry null.
	 */
	public Double getMaxBalance() ;
	public void setMaxBalance( Double maxBalance );

	public double credit( double amount, String category, String description ) throws AccountException;
	public double debit( double amount, String category, String description ) throws AccountException;

	/**
	 * Overload that names an account log by id instead of a category and description.
	 */
	public double debit(double amount, long acctLogId) throws AccountException;

	public long getFlags();
	public void setFlags( long flags );

	public void authorize() throws AccountException;
	public void authorize( double cost ) throws AccountException;

	public Collection getAcctLogs();
	public AcctLog getAcctLogForCategory( String categoryName, boolean create ) throws AccountException;

	public AccountValue getAccountValue();

	public String getTableBase();

	public String getCallLogTableName();
}
