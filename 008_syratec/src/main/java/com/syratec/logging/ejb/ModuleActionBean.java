package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.ModuleActionLocal;
import com.syratec.logging.interfaces.ModuleLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Entity Bean implementation class for Entity: ModuleAction
 * 
 */
public abstract class ModuleActionBean implements EntityBean {

	private static final String RCSID = "$Id";

	/**
	 * Database table name
	 */
	private static final String TABLE_NAME = "ModuleAction";
	private static final Logger log = Logger.getLogger(ModuleActionBean.class);

	public ModuleActionBean() {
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
	public abstract ModuleLocal getModule();

	/**
	 * @ejb.interface-method
	 * @ejb.relation name="ModuleModuleAction" role-name =
	 *               "ModuleAction2Module" cascade-delete="no"
	 * @jboss.relation fk-column="id" related-pk-field="id"
	 */
	public abstract void setModule(ModuleLocal module);

	/**
	 * @ejb.interface-method
	 * @ejb.create-method
	 * 
	 * @param name
	 *            Action name
	 */
	public Long ejbCreate(String metaName, String name, ModuleLocal module) throws CreateException {
		// Checked in both create phases, so the module is known to be non-null before logging
		// dereferences it.
		if (module == null)
			throw new IllegalArgumentException("module is null");
		// The guard skips building the concatenated message when debug is off.
		if (log.isDebugEnabled())
			log.debug("ejbCreate(): [" + metaName + "] [" + name + "] [" + module.getMetaName() + "]");
		this.setId(IdFactory.getIdFor(TABLE_NAME));
		this.setMetaName(metaName);
		this.setName(name);
		return this.getId();
	}

	/**
	 * Assigns the owning module. Removing the module does not cascade to its actions.
	 */
	public void ejbPostCreate(String metaName, String name, ModuleLocal module) throws CreateException {
		if (module == null)
			throw new IllegalArgumentException("module is null");
		if (log.isDebugEnabled())
			log.debug("ejbPostCreate(): " + metaName + " " + name + " " + module.getMetaName());
		this.setModule(module);
	}

	/**
	 * @ejb.interface-method
	 * @ejb.home-method
	 * @ejb.select signature="ModuleAction ejbSelectByMetaName (java.lang.String
	 *             metaName)" query=
	 *             "select object(o) from ModuleAction o where o.metaName = ?1"
	 */
	public abstract ModuleActionLocal ejbSelectByMetaName(String metaName) throws FinderException;

	/**
	 * @ejb.interface-method
	 */
	public Object ejbHomeLocateByMetaName(String metaName) throws FinderException {
		return ejbSelectByMetaName(metaName);
	}
}
