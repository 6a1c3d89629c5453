/*
 * Creates a relation entry for a field change entry, with the old and new ids as strings, and
 * finds one by its Long id.
 */
package com.syratec.logging.interfaces;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Local home of the RelationLogInfo entity bean (com.syratec.logging.ejb.RelationLogInfoBean).
 */
public interface RelationLogInfoLocalHome extends EJBLocalHome {

	RelationLogInfoLocal create(FieldLogInfoLocal fieldLogInfo, String oldId, String newId) throws CreateException;

	RelationLogInfoLocal findByPrimaryKey(Long id) throws FinderException;
}
