package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.LogActionLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: LogAction
 * 
 */
public abstract class LogActionBean implements EntityBean {

	private static final String RCSID = "$Id";

	/** Database table name */
	private static final String TABLE_NAME = "LogAction";

	public LogActionBean() {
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
	 *            Action name
	 */
	public abstract void setName(String appName);

	/**
	 * @ejb.interface-method
	 * @ejb.create-method
	 * 
	 * @param name
	 *            Action name
	 */
	public Long ejbCreate(String metaName, String name) throws CreateException {
		setId(IdFactory.getIdFor(TABLE_NAME));
		setMetaName(metaName);
		setName(name);
		return getId();
	}

	/**
	 * @ejb.interface-method
	 * @ejb.home-method
	 * @ejb.select signature="LogAction ejbSelectByMetaName(java.lang.String
	 *             metaName)" query=
	 *             "select object(o) from LogAction o where o.metaName = ?1"
	 */
	public abstract LogActionLocal ejbSelectByMetaName(String metaName) throws FinderException;

	/**
	 * @ejb.interface-method
	 */
	public Object ejbHomeLocateByMetaName(String metaName) throws FinderException {
		return ejbSelectByMetaName(metaName);
	}
}
