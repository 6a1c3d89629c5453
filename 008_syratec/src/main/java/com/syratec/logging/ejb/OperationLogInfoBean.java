/*
 * Container-managed entity for one audited user operation: when it ran, who ran it and from which
 * address, what it targeted and how it ended. ejbCreate fills the plain columns, copying the
 * user's name into its own column and stamping the current time. ejbPostCreate then links the row
 * to its application, module action and user. The name is therefore held both as a column and
 * through the user relation. A home method runs any EJB-QL string through a generic select.
 */
package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.logging.interfaces.LogAppLocal;
import com.syratec.logging.interfaces.ModuleActionLocal;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Entity Bean implementation class for Entity: OperationLogInfo
 *
 */
public abstract class OperationLogInfoBean  implements EntityBean {

    private static final String RCSID = "$Id";
    /**
     * Database table name
     */
    private static final String TABLE_NAME = "OperationLogInfo";
	/**
	 * Used only for debug traces that mark the two creation phases.
	 */
	private static final Logger log = Logger.getLogger(OperationLogInfoBean.class);

	public OperationLogInfoBean() {
        super();
    }

    /**
     * @ejb.interface-method
     * @ejb.persistence  column-name="id" jdbc-type="BIGINT"
     *                    sql-type="BIGINT"
     * @ejb.pk-field
     * @jboss.column-type sql-type="BIGINT"
     */
    public abstract Long getId();
    public abstract void setId(Long eid);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="timestamp"
     * @jboss.column-type sql-type="DATETIME"
     */
    public abstract Timestamp getTimestamp();
    public abstract void setTimestamp(Timestamp timestamp);
    
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="purpose"
     */
    public abstract String getPurpose();
    public abstract void setPurpose(String purpose);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="resultStatus" jdbc-type="INTEGER" sql-type="INT"
     */
    public abstract int getResultStatus();
    /**
     * Stored as an INT with no range check; the meaning of each status value is set by whatever
     * creates the entry.
     */
    public abstract void setResultStatus(int status);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="resultMessage"
     */
    public abstract String getResultMessage();
    public abstract void setResultMessage(String message);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="objectName"
     */
    public abstract String getObjectName();
    public abstract void setObjectName(String objectName);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="actionSpecificInfo"
     */
    public abstract String getActionSpecificInfo();
    public abstract void setActionSpecificInfo(String originalQuery);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="remoteAddr"
     */
    public abstract String getRemoteAddr();
    public abstract void setRemoteAddr(String remoteAddr);
    
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="userName"
     */
    public abstract String getUserName();    
    public abstract void setUserName(String userName);
    
    /**
     * @ejb.interface-method
     * @ejb.relation name="UserMain2OperationLogInfo"
     *               role-name = "OperationLogInfo2UserMain"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract UserMainLocal getUser();
    /**
     * Linked in ejbPostCreate to the same user whose name ejbCreate copies into userName, so the
     * relation and that column start out matching.
     */
    public abstract void setUser(UserMainLocal user);

    /**
     * @ejb.interface-method
     * @ejb.relation name="LogApp2OperationLogInfo"
     *               role-name = "OperationLogInfo2LogApp"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract LogAppLocal getApplication();    
    public abstract void setApplication(LogAppLocal application);
    
    /**
     * @ejb.interface-method
     * @ejb.relation name="LogAction2OperationLogInfo"
     *               role-name = "OperationLogInfo2LogAction"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract ModuleActionLocal getAction();
    public abstract void setAction(ModuleActionLocal action);

    /**
     * @ejb.create-method
     * @ejb.interface-method
     */
    public Long ejbCreate(LogAppLocal app, 
    					  ModuleActionLocal action,
    					  UserMainLocal user, 
    					  String remoteAddr, 
    					  int resultStatus, 
    					  String resultMessage, 
    					  String objectName, 
    					  String purpose, 
    					  String actionSpecificInfo)
    										throws CreateException {
    	log.debug("ejbCreate()");
    	setId(IdFactory.getIdFor(TABLE_NAME));
        // The user must not be null. Its name is read right after the id is set, so a null user
        // ends creation with a NullPointerException; no placeholder name is substituted.
        setUserName(user.getName());
        setRemoteAddr(remoteAddr);
    	setResultStatus(resultStatus);
    	setResultMessage(resultMessage);
    	setObjectName(objectName);
    	setPurpose(purpose);
    	setActionSpecificInfo(actionSpecificInfo);
    	// The time comes from the server clock at creation, in milliseconds since the epoch, and
    	// is not supplied by the caller.
    	setTimestamp(new Timestamp(System.currentTimeMillis()));
    	return getId();
    }
    
    /**
     * The container calls this after ejbCreate with the same arguments. Relations are set here
     * because a container-managed entity can take relationship values only once its primary key
     * exists. A null app or action leaves that link empty.
     */
    public void ejbPostCreate(LogAppLocal app, 
    						  ModuleActionLocal action,
    						  UserMainLocal user, 
    						  String remoteAddr, 
    						  int resultStatus, 
    						  String resultMessage, 
    						  String objectName, 
    						  String purpose, 
    						  String actionSpecificInfo)
    										throws CreateException {
    	log.debug("ejbPostCreate()");
    	setApplication(app);
    	setAction(action);
    	setUser(user);
    }

    /**
     * @ejb.select query=""
     * @ejb.interface-method
     */
    public abstract Collection<?> ejbSelectGeneric(String qlString, Object[] args) 
			throws FinderException;
    
    /**
     * @ejb.home-method
     */
    public Collection<?> ejbHomeExecuteQL(String qlString, Object[] args)
			throws FinderException {
    	// Returns whatever the container's implementation of the select yields for the given query
    	// string and arguments; the query is not checked here.
    	return ejbSelectGeneric(qlString, args);
    }
}
