package com.syratec.logging.ejb;

import java.sql.Timestamp;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * CMP Entity Bean implementation for Entity: OperationLogInfo
 *
 * @ejb.bean name="OperationLogInfo"
 *           type="CMP"
 *           view-type="local"
 *           local-jndi-name="com.syratec.logging.ejb.local.OperationLogInfo"
 *
 * @jboss.bean name="OperationLogInfo"
 *             jndi-name="com.syratec.logging.ejb.remote.OperationLogInfo"
 *
 * @ejb.dao class="com.syratec.logging.ejb.daos.OperationLogInfoCMPDAO"
 *
 *
 * @ejb.home
 *    extends="javax.ejb.EJBLocalHome"
 *    local-extends="javax.ejb.EJBLocalHome"
 *    local-class="com.syratec.logging.interfaces.OperationLogInfoLocalHome"
 *    extends="javax.ejb.EJBHome"
 *    remote-class="com.syratec.logging.interfaces.OperationLogInfoHome"
 *
 * @ejb.interface
 *    extends="javax.ejb.EJBLocalObject"
 *    local-extends="javax.ejb.EJBLocalObject"
 *    local-class="com.syratec.logging.interfaces.OperationLogInfoLocal"
 *    extends="javax.ejb.EJBObject"
 *    remote-class="com.syratec.logging.interfaces.OperationLogInfo"
 *
 *
 * @ejb.finder signature="java.util.Collection findOperationLogInfoByUser(com.syratec.inf.interfaces.UserMainLocal)"
 *              query="SELECT o FROM OperationLogInfo o WHERE o.user = ?1"
 *
 * @ejb.finder signature="java.util.Collection findOperationLogInfosByCriteria(java.lang.String)"
 *              query="SELECT o FROM OperationLogInfo o"
 *
 * @ejb.finder signature="java.util.Collection findOperationLogInfosByCriteria()"
 *              query="SELECT o FROM OperationLogInfo o"
 */
public abstract class OperationLogInfoCMP extends OperationLogInfoBean implements EntityBean {

	/**
	 * Lifecycle callbacks are empty, so the container's CMP handling does all the loading and
	 * storing.
	 */
	public void ejbLoad() {}

	public void ejbStore() {}

	public void ejbActivate() {}

	public void ejbPassivate() {}
    
    public void setEntityContext(EntityContext ctx) {}

    public void unsetEntityContext() {}

    public void ejbRemove() throws RemoveException {}

	/**
	 * @ejb.interface-method
	 * @ejb.persistence  column-name="cId" jdbc-type="BIGINT"
	 *                    sql-type="BIGINT"
	 * @jboss.column-type sql-type="BIGINT"
	 *
	 * @ejb.pk-field
	 */
	public abstract Long getId();
	public abstract void setId(Long eid);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="ts"
	 * @jboss.column-type sql-type="DATETIME"
	 */
	public abstract Timestamp getTimestamp();
	public abstract void setTimestamp(Timestamp ts);

	/**
     * @ejb.interface-method
     * @ejb.persistence column-name="op"
     */
	public abstract String getPurpose();
	public abstract void setPurpose(String op);

	/**
     * @ejb.interface-method
     * @ejb.persistence column-name="rst" jdbc-type="INTEGER" sql-type="INT"
     */
	public abstract int getResultStatus();
	public abstract void setResultStatus(int rst);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="rsm"
	 */
	public abstract String getResultMessage();
	public abstract void setResultMessage(String rsm);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="objectName"
	 */
	public abstract String getObjectName();
	public abstract void setObjectName(String o);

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
	public abstract void setRemoteAddr(String ra);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="userName"
	 */
	public abstract String getUserName();
    public abstract void setUserName(String userName);
}
