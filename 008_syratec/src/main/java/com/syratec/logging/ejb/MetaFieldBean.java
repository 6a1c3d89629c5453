package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.MetaFieldLocal;
import com.syratec.logging.interfaces.MetaObjectLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: MetaField
 * 
 */
public abstract class MetaFieldBean implements EntityBean {

    private static final String RCSID = "$Id";

    private static final String TABLE_NAME = "MetaField";

    public MetaFieldBean() {
        super();
    }

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="id" jdbc-type="BIGINT" sql-type="BIGINT"
     * @ejb.pk-field
     * @jboss.column-type sql-type="BIGINT"
     */
    public abstract Long getId();

    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="metaName"
     */
    public abstract String getMetaName();

    public abstract void setMetaName(String name);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    public abstract String getName();

    /**
     * 
     * @param appName
     *            Field name
     */
    public abstract void setName(String appName);

    /**
     * @ejb.interface-method
     */
    public abstract MetaObjectLocal getMetaObject();

    /**
     * @ejb.interface-method
     * @ejb.relation name="MetaObjectMetaField" role-name =
     *               "MetaField2MetaObject" cascade-delete="yes"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract void setMetaObject(MetaObjectLocal metaObject);

    /**
     * @ejb.interface-method
     * @ejb.create-method
     * 
     * @param name
     *            Field name
     */
    public Long ejbCreate(MetaObjectLocal metaObject, String metaName, String name) throws CreateException {
	this.setId(IdFactory.getIdFor(TABLE_NAME));
	this.setMetaName(metaName);
	this.setName(name);
	return this.getId();
    }

    /**
     * Links the field to its owning object. A null metaObject leaves the field orphaned.
     */
    public void ejbPostCreate(MetaObjectLocal metaObject, String metaName, String name) throws CreateException {
	this.setMetaObject(metaObject);
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     * @ejb.select signature="MetaField ejbSelectByMetaName(java.lang.String metaName)" query=
     *             "select object(o) from MetaField o where o.metaName = ?1"
     */
    public abstract MetaFieldLocal ejbSelectByMetaName(String metaName) throws FinderException;

    /**
     * @ejb.interface-method
     */
    public Object ejbHomeLocateByMetaName(String metaName) throws FinderException {
	return ejbSelectByMetaName(metaName);
    }
}
