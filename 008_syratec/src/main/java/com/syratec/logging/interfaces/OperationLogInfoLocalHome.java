/*
 * Creates an operation entry and finds one by its Long id. The create arguments, in order, are
 * application, module action, user, remote address, result status, result message, object name,
 * purpose and action-specific info; neither the timestamp nor the user name is among them.
 */
package com.syratec.logging.interfaces;

import com.syratec.inf.interfaces.QLExecutor;
import com.syratec.inf.interfaces.UserMainLocal;
import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the OperationLogInfo entity bean (com.syratec.logging.ejb.OperationLogInfoBean).
 */
public interface OperationLogInfoLocalHome extends EJBLocalHome, QLExecutor {

	OperationLogInfoLocal create(LogAppLocal app, ModuleActionLocal action, UserMainLocal user, String remoteAddr, int resultStatus, String resultMessage, String objectName, String purpose, String actionSpecificInfo) throws CreateException;

	OperationLogInfoLocal findByPrimaryKey(Long id) throws FinderException;
}
