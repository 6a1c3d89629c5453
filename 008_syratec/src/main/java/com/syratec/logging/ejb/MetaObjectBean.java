package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.MetaFieldLocal;
import com.syratec.logging.interfaces.MetaObjectLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: MetaObject
 * 
 */
public abstract class MetaObjectBean implements EntityBean {

    private static final String RCSID = "$Id";

    /**
     * Database table name
     */
    private static final String TABLE_NAME = "MetaObject";

    public MetaObjectBean() {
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
     * @ejb.persistence column-name="metaName"
     */
    public abstract String getMetaName();

    public abstract void setMetaName(String name);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    public abstract String getName();

    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     */
    public abstract Collection<MetaFieldLocal> getMetaFields();

    /**
     * @ejb.interface-method
     * @ejb.relation name="MetaObjectMetaField" role-name =
     *               "MetaObject2MetaField" cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract void setMetaFields(Collection<MetaFieldLocal> fields);

    /**
     * @ejb.interface-method
     * @ejb.create-method
     * 
     * @param name
     *            Object name
     */
    public Long ejbCreate(String metaName, String name) throws CreateException {
	this.setId(IdFactory.getIdFor(TABLE_NAME));
	this.setMetaName(metaName);
	this.setName(name);
	return this.getId();
    }

    /**
     * @ejb.interface-method
     * @ejb.home-method
     * @ejb.select signature="MetaObject ejbSelectByMetaName(java.lang.String metaName)"
     *             query="select object(o) from MetaObject o where o.metaName = ?1"
     */
    public abstract MetaObjectLocal ejbSelectByMetaName(String metaName) throws FinderException;

    /**
     * @ejb.interface-method
     */
    public Object ejbHomeLocateByMetaName(String metaName) throws FinderException {
	return ejbSelectByMetaName(metaName);
    }
}
