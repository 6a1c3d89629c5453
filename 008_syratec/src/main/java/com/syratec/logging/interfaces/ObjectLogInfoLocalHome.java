/*
 * Creates an object log entry from its transaction, MetaObject, int change type, object id and
 * object name, and finds one by its Long id.
 */
package com.syratec.logging.interfaces;

import com.syratec.inf.interfaces.QLExecutor;
import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the ObjectLogInfo entity bean (com.syratec.logging.ejb.ObjectLogInfoBean).
 */
public interface ObjectLogInfoLocalHome extends EJBLocalHome, QLExecutor {

	ObjectLogInfoLocal create(TransactionLogInfoLocal transaction, MetaObjectLocal metaObject, int changeType, String objectId, String objectName) throws CreateException;

	ObjectLogInfoLocal findByPrimaryKey(Long id) throws FinderException;
}
