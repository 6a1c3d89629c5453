/*
 * Creates a transaction entry from a user, an application, a LogAction and a purpose, with no
 * timestamp or user name among the arguments, and finds one by its Long id.
 */
package com.syratec.logging.interfaces;

import com.syratec.inf.interfaces.UserMainLocal;
import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the TransactionLogInfo entity bean (com.syratec.logging.ejb.TransactionLogInfoBean).
 */
public interface TransactionLogInfoLocalHome extends EJBLocalHome {

	TransactionLogInfoLocal create(UserMainLocal user, LogAppLocal app, LogActionLocal action, String purpose) throws CreateException;

	TransactionLogInfoLocal findByPrimaryKey(Long id) throws FinderException;
}
