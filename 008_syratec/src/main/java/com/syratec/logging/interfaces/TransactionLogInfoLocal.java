/*
 * Exposes one logged transaction, the parent of object log entries. It holds the timestamp,
 * purpose, user and user name, the application and LogAction it ran under, and its ObjectLogInfo
 * entries, read or replaced as a whole. Its action is a LogAction, whereas an operation entry uses
 * a ModuleAction.
 */
package com.syratec.logging.interfaces;

import com.syratec.inf.interfaces.UserMainLocal;
import java.sql.Timestamp;
import java.util.Collection;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the TransactionLogInfo entity bean (com.syratec.logging.ejb.TransactionLogInfoBean).
 */
public interface TransactionLogInfoLocal extends EJBLocalObject {

	Long getId();

	Timestamp getTimestamp();

	void setTimestamp(Timestamp timestamp);

	String getPurpose();

	void setPurpose(String purpose);

	String getUserName();

	void setUserName(String userName);

	LogAppLocal getApplication();

	void setApplication(LogAppLocal application);

	LogActionLocal getAction();

	void setAction(LogActionLocal action);

	UserMainLocal getUser();

	void setUser(UserMainLocal user);

	Collection<ObjectLogInfoLocal> getObjects();

	void setObjects(Collection<ObjectLogInfoLocal> objects);
}
