package com.syratec.inf.ejb;

import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * Entity bean for ZipCode.
 *
 * @ejb.bean type="CMP"
 * cmp-version="2.x"
 * view-type="local"
 * name="ejb/ZipCode"
 * local-jndi-name="ejb/ZipCodeHome"
 * primkey-field="id"
 * @ejb.finder signature="java.util.Collection findAll()"
 * query="SELECT OBJECT(o) FROM ZipCode o"
 * @jonas.bean ejb-name="ZipCode" jndi-name="ZipCode"
 * @jonas.jdbc-mapping jndi-name="jdbc_5d" jdbc-table-name="zip_code"
 * @com.syratec.annotation(name="config-lock" value="system")
 */
public abstract class ZipCodeBean implements EntityBean {

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="id"
	 * @ejb.pk-field
	 */
	public abstract String getId();
	/**
	 * The key is the caller's own string rather than an IdFactory id. Creating with an id that
	 * already exists makes the container fail the create.
	 */
	public abstract void setId(String id);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="entity_version" sql-type="CHAR(1)"
	 */
	@AdvancedSearch.Ignore
	public abstract String getEntityVersion();
	/**
	 * ejbCreate does not set this field, so it stays null after create.
	 */
	public abstract void setEntityVersion(String entityVersion);	
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="city"
	 */
	public abstract String getCity();
	public abstract void setCity(String city);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="state"
	 */
	public abstract String getState();
	public abstract void setState(String state);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="country"
	 */
	public abstract String getCountry();
	public abstract void setCountry(String country);

	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="county"
	 */
	public abstract String getCounty();
	public abstract void setCounty(String county);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="useDST" sql-type="CHAR(1)"
	 */
	public abstract boolean getUseDST();
	/**
	 * The column is CHAR(1), and the container maps this boolean to it.
	 */
	public abstract void setUseDST(boolean useDST);
	
	/**
	 * @ejb.interface-method
	 * @ejb.persistence column-name="gmt_offset" sql-type="SMALLINT"
	 */
	public abstract int getGmtOffset();	
	/**
	 * The column is SMALLINT, so the stored value must fit -32768 to 32767 even though the field
	 * is an int.
	 */
	public abstract void setGmtOffset(int gmtOffset);

	/**
	 * Runs the given query with its parameters.
	 */
    public abstract Collection ejbSelectGeneric(String query, Object[] parameters) throws FinderException;
	
    /**
     * Execute arbitrary query for home interface
     * @ejb.home-method
     * @ejb.permission role-name="ejbquery"
     * @com.syratec.annotation(name="no-injection")
     */
    public Collection ejbHomeExecuteQL(String query, Object[] parameters) throws FinderException {
        // The caller's query text and parameters are passed to the select method unchanged.
        return ejbSelectGeneric(query, parameters);        
    }
	
	/**
	 * @ejb.create-method
	 * @ejb.permission unchecked="true"
	 */
	public String ejbCreate(String id, String city, String state, String country, String county, boolean useDST, int gmtOffset)
		throws CreateException
	{			
		// Every column except entity_version is set here. Under the Read-Only container
		// configuration of the CMP subclass, creation is the point where these values are filled.
		setId(id);
		setCity(city);
		setState(state);
		setCountry(country);
		setCounty(county);
		setUseDST(useDST);
		setGmtOffset(gmtOffset);
		
		// Returns the caller's id, which becomes the primary key.
		return getId();
	}
}
