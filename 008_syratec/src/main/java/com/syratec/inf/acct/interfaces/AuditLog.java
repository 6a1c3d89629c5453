/*
 * Declares lookups of log entries: the latest numEntries, those in a billing period, or those
 * between two dates.
 */
package com.syratec.inf.acct.interfaces;

import java.util.Date;
import java.util.List;

import javax.ejb.FinderException;

public interface AuditLog
{
  List findEntries( int numEntries )
      throws FinderException;

  List findEntriesForBillingPeriod( BillingPeriodValue billingPeriod )
      throws FinderException;

  List findEntriesForTime( Date from, Date to )
      throws FinderException;
}
