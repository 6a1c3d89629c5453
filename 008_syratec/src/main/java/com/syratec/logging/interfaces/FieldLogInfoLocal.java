/*
 * Exposes one logged field change: its old and new values as strings, the ObjectLogInfo entry it
 * belongs to, the MetaField that names the field, and a relation entry.
 */
package com.syratec.logging.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local interface of the FieldLogInfo entity bean (com.syratec.logging.ejb.FieldLogInfoBean).
 */
public interface FieldLogInfoLocal extends EJBLocalObject {

	Long getId();

	String getOldValue();

	void setOldValue(String oldValue);

	String getNewValue();

	void setNewValue(String newValue);

	ObjectLogInfoLocal getObjectLogInfo();

	void setObjectLogInfo(ObjectLogInfoLocal object);

	MetaFieldLocal getMetaField();

	void setMetaField(MetaFieldLocal metaField);

	RelationLogInfoLocal getRelationLogInfo();

	void setRelationLogInfo(RelationLogInfoLocal relation);
}
