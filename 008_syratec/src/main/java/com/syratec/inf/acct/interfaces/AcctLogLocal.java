package com.syratec.inf.acct.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Logs account's credit/debit actions.
 */
public interface AcctLogLocal extends EJBLocalObject, AcctLog {
}
