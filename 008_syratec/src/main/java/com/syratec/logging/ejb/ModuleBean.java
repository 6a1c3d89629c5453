package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.ModuleActionLocal;
import com.syratec.logging.interfaces.ModuleLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: Module
 * 
 */
public abstract class ModuleBean implements EntityBean {

	private static final String RCSID = "$Id";

	/**
	 * Database table name
	 */
	public static final String TABLE_NAME = "Module";

	public ModuleBean() {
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

	public abstract void setMetaName(String mName);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="name"
	 */
	public abstract String getName();

	public abstract void setName(String name);

	/**
	 * @ejb.interface-method
	 */
	public abstract Collection<ModuleActionLocal> getActions();

	/**
	 * @ejb.interface-method
	 * @ejb.relation name="ModuleModuleAction" role-name =
	 *               "Module2ModuleAction" cascade-delete="no"
	 * @jboss.relation fk-column="id" related-pk-field="id"
	 */
	public abstract void setActions(Collection<ModuleActionLocal> actions);

	/**
	 * @ejb.interface-method
	 * @ejb.create-method
	 * 
	 * @param name
	 *            Module name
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
	 * @ejb.select signature="Module ejbSelectByMetaName (java.lang.String
	 *             metaName)" query=
	 *             "select object(o) from Module o where o.metaName = ?1"
	 */
	public abstract ModuleLocal ejbSelectByMetaName(String metaName) throws FinderException;

	/**
	 * @ejb.interface-method
	 */
	public Object ejbHomeLocateByMetaName(String metaName) throws FinderException {
		return ejbSelectByMetaName(metaName);
	}
}
