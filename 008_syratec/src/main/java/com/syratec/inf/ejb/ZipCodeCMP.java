/*
 * Zip code entity with city, state, country, county, daylight saving flag and GMT offset, stored
 * through container-managed fields. The JBoss tag gives it the "Read-Only" container
 * configuration. Every callback is empty, so all loading and storing is left to the container.
 */
package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 *
 * @ejb.interface local-class="com.syratec.inf.ejb.ZipCodeLocal"
 * local-extends="javax.ejb.EJBLocalObject"
 * local-class="com.syratec.inf.ejb.ZipCodeLocal"
 * generate="xdoclet"
 * extends="com.syratec.inf.ejb.ZipCodeBean"
 * @jboss.container-configuration "Read-Only"
 */
public abstract class ZipCodeCMP extends ZipCodeBean implements EntityBean {

	/**
	 * The seven parameters must match ZipCodeBean.ejbCreate exactly, or the container cannot pair
	 * the two methods.
	 */
	public void ejbPostCreate(String id, String city, String state, String country, String county, boolean useDST, int gmtOffset)	
	{
	}

	public void ejbLoad()
    {
    }

	public void ejbStore()
    {
    }

	public void ejbActivate()
    {
    }

	public void ejbPassivate()
    {
    }

	public void setEntityContext(EntityContext ctx)
    {
    }

	public void unsetEntityContext()
    {
    }

	/**
	 * There is no cleanup here: removal deletes only the row.
	 */
	public void ejbRemove() throws RemoveException
	{
	}

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="id"
	 * @ejb.pk-field
	 */
	@Override
	public abstract String getId();
	/**
	 * The key is the string the caller passes to ejbCreate, not one made by IdFactory, so a
	 * duplicate value fails at create time.
	 */
	@Override
	public abstract void setId(String id);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="entity_version" sql-type="CHAR(1)"
	 */
	@Override
	public abstract String getEntityVersion();
	@Override
	public abstract void setEntityVersion(String entityVersion);	
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="city"
	 */
	@Override
	public abstract String getCity();
	@Override
	public abstract void setCity(String city);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="state"
	 */
	@Override
	public abstract String getState();
	@Override
	public abstract void setState(String state);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="country"
	 */
	@Override
	public abstract String getCountry();
	@Override
	public abstract void setCountry(String country);	

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="county"
	 */
	@Override
	public abstract String getCounty();
	@Override
	public abstract void setCounty(String county);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="useDST" sql-type="CHAR(1)"
	 */
	@Override
	public abstract boolean getUseDST();
	/**
	 * The column is CHAR(1), so the container converts the boolean to one character when it stores
	 * it.
	 */
	@Override
	public abstract void setUseDST(boolean useDST);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="gmt_offset" sql-type="SMALLINT"
	 */
	@Override
	public abstract int getGmtOffset();	
	/**
	 * The column is SMALLINT, so only offsets within that range can be stored.
	 */
	@Override
	public abstract void setGmtOffset(int gmtOffset);
}
