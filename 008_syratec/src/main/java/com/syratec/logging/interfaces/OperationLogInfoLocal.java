/*
 * Exposes one logged operation. It records when the operation ran, and by which user and user name
 * from which remote address. It also records the application and module action it ran under, its
 * purpose, object name and action-specific text, and an int result status with a message.
 */
package com.syratec.logging.interfaces;

import com.syratec.inf.interfaces.UserMainLocal;
import java.sql.Timestamp;
import javax.ejb.EJBLocalObject;

/**
 * Local interface of the OperationLogInfo entity bean (com.syratec.logging.ejb.OperationLogInfoBean).
 */
public interface OperationLogInfoLocal extends EJBLocalObject {

	Long getId();

	Timestamp getTimestamp();

	void setTimestamp(Timestamp timestamp);

	String getPurpose();

	void setPurpose(String purpose);

	int getResultStatus();

	void setResultStatus(int status);

	String getResultMessage();

	void setResultMessage(String message);

	String getObjectName();

	void setObjectName(String objectName);

	String getActionSpecificInfo();

	void setActionSpecificInfo(String originalQuery);

	String getRemoteAddr();

	void setRemoteAddr(String remoteAddr);

	String getUserName();

	void setUserName(String userName);

	UserMainLocal getUser();

	void setUser(UserMainLocal user);

	LogAppLocal getApplication();

	void setApplication(LogAppLocal application);

	ModuleActionLocal getAction();

	void setAction(ModuleActionLocal action);
}
