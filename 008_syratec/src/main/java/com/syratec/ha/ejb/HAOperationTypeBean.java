package com.syratec.ha.ejb;

import com.syratec.ha.OperationType;

import javax.ejb.EntityBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ejb.home 
 *           jndi-name="com/syratec/ha/ejb/HAOperationTypeHome"
 *           local-jndi-name="com/syratec/ha/ejb/HAOperationTypeLocalHome"
 * @ejb.interface remote-class="com.syratec.ha.interfaces.HAOperationType"
 *                local-class="com.syratec.ha.interfaces.HAOperationTypeLocal"
 * @ejb.bean name="HAOperationType"
 *           type="CMP"
 *           view-type="local"
 *           primkey-field="ordinal"
 * @jboss.container-configuration name="com/syratec/ha"
 * @jboss.audit created-time="createTime" created-by="createdBy" updated-time="lastUpdateTime" updated-by="lastUpdatedBy"
 * @jboss.persistence table-name="T_HAOPERATIONTYPE"
 * @jonas.jdbc-mapping jdbc-field-name="ordinal" jdbc-field-type="BIGINT" sql-type="BIGINT"
 * @jonas.jdbc-mapping jdbc-field-name="name" jdbc-field-type="VARCHAR" sql-type="VARCHAR" size="50" not-null="true"
 * @jboss.query signature="java.util.Collection findAll()" read-ahead-strategy="on-load"
 */

public abstract class HAOperationTypeBean implements EntityBean {
	private static final String RCSID = "$Id$";

	// business methods
	
	public abstract Long getOrdinal();
	
	public abstract String getName();
	
	/**
	 * Maps the stored name onto the enum constant with exactly the same spelling, case included.
	 */
	public OperationType getOperationType() {
		try {
			return OperationType.valueOf(getName());
		} catch (IllegalArgumentException e) {
			Logger logger = LoggerFactory.getLogger(getClass().getName());
			logger.warn("Unknown HA operation type in this VCC version: " + getName());
			return OperationType.UNKNOWN_HA_OPERATION_TYPE;
		}
	}
}
