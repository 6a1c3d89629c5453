/*
 * Creates a field change entry under an object log entry, for one MetaField with its old and new
 * values, and finds an entry by its Long id.
 */
package com.syratec.logging.interfaces;

import com.syratec.inf.interfaces.QLExecutor;
import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the FieldLogInfo entity bean (com.syratec.logging.ejb.FieldLogInfoBean).
 */
public interface FieldLogInfoLocalHome extends EJBLocalHome, QLExecutor {

	FieldLogInfoLocal create(ObjectLogInfoLocal obj, MetaFieldLocal field, String oldValue, String newValue) throws CreateException;

	FieldLogInfoLocal findByPrimaryKey(Long id) throws FinderException;
}
