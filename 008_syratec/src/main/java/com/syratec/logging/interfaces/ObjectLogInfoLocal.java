/*
 * Exposes the log entry of one changed object within a logged transaction: the object's id and
 * name as strings, an int change type, the MetaObject describing its type, and the field change
 * entries beneath it.
 */
package com.syratec.logging.interfaces;

import java.util.Collection;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the ObjectLogInfo entity bean (com.syratec.logging.ejb.ObjectLogInfoBean).
 */
public interface ObjectLogInfoLocal extends EJBLocalObject {

	Long getId();

	String getObjectId();

	void setObjectId(String objectId);

	String getObjectName();

	void setObjectName(String objectName);

	int getChangeType();

	void setChangeType(int changeType);

	TransactionLogInfoLocal getTransaction();

	void setTransaction(TransactionLogInfoLocal transaction);

	MetaObjectLocal getMetaObject();

	void setMetaObject(MetaObjectLocal metaObject);

	Collection<FieldLogInfoLocal> getFieldLogInfos();

	void setFieldLogInfos(Collection<FieldLogInfoLocal> fieldLogInfos);
}
