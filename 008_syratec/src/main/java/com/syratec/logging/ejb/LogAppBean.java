package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.logging.interfaces.LogAppLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity Bean implementation class for Entity: LogApp
 *
 */
public abstract class LogAppBean  implements EntityBean {

    private static final String RCSID = "$Id";

    /**
     * Database table name
     */
    private static final String TABLE_NAME = "LogApp";

	public LogAppBean() {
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
	 * @param appName Application name
	 */
    public abstract void setName(String appName);

    /**
     * @ejb.interface-method
     * @ejb.create-method
     *
     * @param name Application name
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
     * @ejb.select signature="LogApp ejbSelectByMetaName(java.lang.String metaName)"
     *             query="select object(o) from LogApp o where o.metaName = ?1"
     */
    public abstract LogAppLocal ejbSelectByMetaName(String metaName) throws FinderException;

    /**
    * @ejb.interface-method
    */
    public Object ejbHomeLocateByMetaName(String metaName) throws FinderException {
    	return ejbSelectByMetaName(metaName);
    }
}
