/*
 * Container-managed entity recording one object touched by a logged transaction: the object's id
 * and name as strings plus an integer change type. It sits between a TransactionLogInfo parent, a
 * MetaObject describing the object's type, and a collection of FieldLogInfo children, one per
 * changed field. Creation runs in two steps: ejbCreate sets the key and plain columns, then
 * ejbPostCreate attaches the transaction and meta object. A home method forwards caller-built
 * EJB-QL to a select for searching.
 */
package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.FieldLogInfoLocal;
import com.syratec.logging.interfaces.MetaObjectLocal;
import com.syratec.logging.interfaces.TransactionLogInfoLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: ObjectLogInfo
 *
 */
public abstract class ObjectLogInfoBean  implements EntityBean {

    private static final String RCSID = "$Id$";

    /**
     * Name handed to IdFactory.getIdFor when generating this entity's primary keys.
     */
    private static final String TABLE_NAME = "ObjectLogInfo";

	public ObjectLogInfoBean() {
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
     * @ejb.persistence column-name="objectId"
     */
    public abstract String getObjectId();
    public abstract void setObjectId(String objectId);
    
    
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="objectName"
     */
    public abstract String getObjectName();
    public abstract void setObjectName(String objectName);    
    
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="changeType"
     *                  jdbc-type="INTEGER"
     *                  sql-type="INT"
     */
    public abstract int getChangeType();
    /**
     * Stored as an INT column with no range check; any int value is persisted as given.
     */
    public abstract void setChangeType(int changeType);
    
    
    /**
     * @ejb.interface-method
     * @ejb.relation name="TransactionLogInfo2ObjectLogInfo"
     *               role-name = "ObjectLogInfo2TransactionLogInfo"
     *               cascade-delete="yes"
     * @jboss.relation fk-column="tId" related-pk-field="id"
     */
    public abstract TransactionLogInfoLocal getTransaction();
    /**
     * Cascade delete is set on this role, so removing the owning TransactionLogInfo also removes
     * this entry.
     */
    public abstract void setTransaction(TransactionLogInfoLocal transaction);

    /**
     * @ejb.interface-method
     * @ejb.relation name="ObjectLogInfoMetaObject"
     *               role-name = "ObjectLogInfoMetaObject"
     *               cascade-delete="yes"
     * @jboss.relation fk-column="metaobject_fk" related-pk-field="id"
     */
    public abstract MetaObjectLocal getMetaObject();
    public abstract void setMetaObject(MetaObjectLocal metaObject);

    /**
     * @ejb.interface-method
     * @ejb.relation name="FieldLogInfo2ObjectLogInfo"
     *               role-name = "ObjectLogInfo2FieldLogInfo"
     *               cascade-delete="no"
     * @jboss.relation fk-column="oId" related-pk-field="id"
     */
    public abstract Collection<FieldLogInfoLocal> getFieldLogInfos();
    /**
     * The FieldLogInfo role of this relation carries cascade delete, so removing this object entry
     * also removes its field entries.
     */
    public abstract void setFieldLogInfos(Collection<FieldLogInfoLocal> fieldLogInfos);

    /**
     * Public and static so an id for this table can be drawn without an instance; ejbCreate uses
     * it.
     */
    public static long generateId() {
        return IdFactory.getIdFor(TABLE_NAME);
    }
    
    /**
     * The transaction and metaObject arguments are not used here. Container-managed relationships
     * can be set only after the entity has its key, so they are applied in ejbPostCreate, which
     * receives the same arguments.
     */
    public Long ejbCreate(TransactionLogInfoLocal transaction, MetaObjectLocal metaObject, int changeType, String objectId, String objectName) throws CreateException {
    	setId(generateId());
    	setChangeType(changeType);
        setObjectId(objectId);
        setObjectName(objectName);
    	return getId();
    }
    
    /**
     * Runs after ejbCreate once the row has its key. A null transaction or meta object is passed
     * straight to the setter, which leaves that link empty.
     */
    public void ejbPostCreate(TransactionLogInfoLocal transaction, MetaObjectLocal metaObject, int changeType, String objectId, String objectName) throws CreateException {
		setTransaction(transaction);
		setMetaObject(metaObject);    	
	}

    /**
     * @ejb.select query=""
     * @ejb.interface-method
     */
    public abstract Collection<?> ejbSelectSATSearch(String qlString, Object[] args) 
			throws FinderException;
    
    /**
     * @ejb.home-method
     */
    public Collection<?> ejbHomeExecuteQL(String qlString, Object[] args)
			throws FinderException {
    	// The container supplies the select for whatever query string is passed, so the caller
    	// controls both the query and the order of its positional arguments.
    	return ejbSelectSATSearch(qlString, args);
    }
}
