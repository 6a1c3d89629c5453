/*
 * Container-managed entity for one changed field within a logged object change, storing the old
 * and new value as strings. ejbCreate fills the key and the two values. ejbPostCreate then links
 * the row to its ObjectLogInfo and MetaField, because relationship fields can be assigned only
 * once the entity has its primary key. A home method passes an arbitrary EJB-QL string and
 * arguments through to a select method for ad hoc searches.
 */
package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.MetaFieldLocal;
import com.syratec.logging.interfaces.ObjectLogInfoLocal;
import com.syratec.logging.interfaces.RelationLogInfoLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: FieldLogInfo
 * 
 */
public abstract class FieldLogInfoBean implements EntityBean {

    private static final String RCSID =
    	"$Id";

    /**
     * Passed as the key to IdFactory.getIdFor whenever a primary key is generated for this entity.
     */
    private static final String TABLE_NAME = "FieldLogInfo";

    public FieldLogInfoBean() {
        super();
    }

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="id" jdbc-type="BIGINT" sql-type="BIGINT"
     * @ejb.pk-field
     * @jboss.column-type sql-type="BIGINT"
     */
    public abstract Long getId();

    public abstract void setId(Long eid);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="oldValue"
     */
    public abstract String getOldValue();

    public abstract void setOldValue(String oldValue);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="newValue"
     */
    public abstract String getNewValue();

    public abstract void setNewValue(String newValue);

    /**
     * @ejb.interface-method
     * @ejb.relation name="FieldLogInfo2ObjectLogInfo" role-name =
     *               "FieldLogInfo2ObjectLogInfo" cascade-delete="yes"
     * @jboss.relation fk-column="log_object_fk" related-pk-field="id"
     */
    public abstract ObjectLogInfoLocal getObjectLogInfo();

    public abstract void setObjectLogInfo(ObjectLogInfoLocal object);

    /**
     * @ejb.interface-method
     * @ejb.relation name="FieldLogInfoMetaField" role-name =
     *               "FieldLogInfoMetaField" cascade-delete="yes"
     * @jboss.relation fk-column="metafield_fk" related-pk-field="id"
     */
    public abstract MetaFieldLocal getMetaField();

    public abstract void setMetaField(MetaFieldLocal metaField);

    /**
     * @ejb.interface-method
     * @ejb.relation name="FieldLogInfo2RelationLogInfo" role-name =
     *               "FieldLogInfo2RelationLogInfo" cascade-delete="yes"
     * @jboss.relation fk-column="oId" related-pk-field="id"
     */
    public abstract RelationLogInfoLocal getRelationLogInfo();

    public abstract void setRelationLogInfo(RelationLogInfoLocal relation);

    /**
     * Public and static, so an id can be drawn without a bean instance; ejbCreate uses it for the
     * primary key.
     */
    public static long generateId() {
	return IdFactory.getIdFor(TABLE_NAME);
    }

    /**
     * Sets only the persistent columns and ignores the obj and field arguments here. The container
     * calls ejbPostCreate with the same arguments after the row exists, and that is where the
     * links are made.
     */
    public Long ejbCreate(ObjectLogInfoLocal obj, MetaFieldLocal field, String oldValue, String newValue)
	    throws CreateException {
	setId(generateId());
	setOldValue(oldValue);
	setNewValue(newValue);
	return getId();
    }

    public void ejbPostCreate(ObjectLogInfoLocal obj, MetaFieldLocal field, String oldValue, String newValue)
	    throws CreateException {
	setObjectLogInfo(obj);
	setMetaField(field);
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
	// Delegates to the abstract select, which the container implements for the query string given
	// at run time; results come back as an untyped wildcard collection.
	return ejbSelectSATSearch(qlString, args);
    }
}
