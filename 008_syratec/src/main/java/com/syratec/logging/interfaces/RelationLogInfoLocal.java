/*
 * Exposes one changed reference of a field change entry: the old and new referenced ids as
 * strings, and the FieldLogInfo entry it belongs to.
 */
package com.syratec.logging.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the RelationLogInfo entity bean (com.syratec.logging.ejb.RelationLogInfoBean).
 */
public interface RelationLogInfoLocal extends EJBLocalObject {

	Long getId();

	String getOldId();

	void setOldId(String oldId);

	String getNewId();

	void setNewId(String newId);

	FieldLogInfoLocal getFieldLogInfo();

	void setFieldLogInfo(FieldLogInfoLocal fieldLogInfo);
}
