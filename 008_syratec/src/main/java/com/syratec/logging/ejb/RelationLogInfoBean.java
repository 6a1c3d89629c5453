/*
 * Container-managed entity that records the old and new id of a changed relationship, attached to
 * one FieldLogInfo entry. ejbCreate sets the generated key and the two id strings, then
 * ejbPostCreate links the FieldLogInfo. Cascade delete on that role removes this row when its
 * FieldLogInfo is removed.
 */
package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.FieldLogInfoLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * Entity Bean implementation class for Entity: RelationLogInfo
 *
 */
public abstract class RelationLogInfoBean  implements EntityBean {

    private static final String TABLE_NAME = "RelationLogInfo";

	public RelationLogInfoBean() {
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
     * @ejb.persistence column-name="oldId"
     */
    public abstract String getOldId();
    public abstract void setOldId(String oldId);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="newId"
     */
    public abstract String getNewId();
    public abstract void setNewId(String newId);

    /**
     * @ejb.interface-method
     * @ejb.relation name="FieldLogInfo2RelationLogInfo"
     *               role-name = "RelationLogInfo2FieldLogInfo"
     *               cascade-delete="yes"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract FieldLogInfoLocal getFieldLogInfo();
    public abstract void setFieldLogInfo(FieldLogInfoLocal fieldLogInfo);

    /**
     * Public and static so an id for this table can be drawn without a bean instance.
     */
    public static long generateId() {
        return IdFactory.getIdFor(TABLE_NAME);
    }
    
    public Long ejbCreate(FieldLogInfoLocal fieldLogInfo, String oldId, String newId) throws CreateException {
    	setId(generateId());
    	setOldId(oldId);
    	setNewId(newId);
    	return getId();
    }
    
    /**
     * The link is made here rather than in ejbCreate because the entity needs its key before a
     * relationship can be assigned.
     */
    public void ejbPostCreate(FieldLogInfoLocal fieldLogInfo, String oldId, String newId) throws CreateException {
    	setFieldLogInfo(fieldLogInfo);
    }
}
