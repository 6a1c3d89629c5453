/*
 * Holds a software type: a name, two boolean JNLP settings and a one-to-many collection of domain
 * host software entries. All of these are container-implemented abstract accessors. The only
 * create path takes a light value object. ejbCreate fixes the primary key, reusing the value's id
 * or drawing a new one. ejbPostCreate then copies the rest through the abstract light-value
 * setter.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostSoftwareLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.SoftwareTypeLightValue;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * Bean implementation class for Enterprise Bean: SoftwareType
 */
public abstract class SoftwareTypeBean implements EntityBean
{
    /**
     * Get accessor for persistent attribute: Id
     */
    public abstract Long getId();
    /**
     * Set accessor for persistent attribute: Id
     */
    public abstract void setId(Long newId);
    
    ////////////////////////////////////////////////////////////////////////
    // 
    //      <field-name>name</field-name>
    //      <column-name>name</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getName();
    public abstract void setName(String name);

	////////////////////////////////////////////////////////////////////////
	// 
//      <field-name>jnlpTimeFixed</field-name>
//      <column-name>jnlp_time_fixed</column-name>
//      <jdbc-type>BIT</jdbc-type>
//      <sql-type>BIT</sql-type>
//  </cmp-field>
	public abstract boolean getJnlpTimeFixed();
	public abstract void setJnlpTimeFixed(boolean jnlpTimeFixed);

	////////////////////////////////////////////////////////////////////////
	// 
//      <field-name>jnlpCalcHash</field-name>
//      <column-name>jnlp_calc_hash</column-name>
//      <jdbc-type>BIT</jdbc-type>
//      <sql-type>BIT</sql-type>
//  </cmp-field>
	public abstract boolean getJnlpCalcHash();
	public abstract void setJnlpCalcHash(boolean jnlpCalcHash);

    //----------------------------------------------------------------------
    // EJB 1-N Local One Relationship
    //----------------------------------------------------------------------
    public abstract Collection<DomainHostSoftwareLocal> getDomainHostSoftware();
    public abstract void setDomainHostSoftware(Collection<DomainHostSoftwareLocal> domainHostSoftware);
    
    /**
     * Get accessor for persistent attribute: SoftwareTypeLightValue
     */
    public abstract SoftwareTypeLightValue getSoftwareTypeLightValue();
    /**
     * Set accessor for persistent attribute: SoftwareTypeLightValue
     */
    public abstract void setSoftwareTypeLightValue(SoftwareTypeLightValue newSoftwareTypeLightValue);
    
    //----------------------------------------------------------------------
    // ejbCreate methods
    //----------------------------------------------------------------------
    
    private Long evalId(Long valueId)
    {
    	// A null id draws a new one from IdFactory under the SoftwareType name. Any other id is
    	// used as given, so id 7 becomes primary key 7.
    	if (valueId == null) {
        	setId(IdFactory.getIdFor("SoftwareType", 0L));
    	} else {
    		setId(valueId);
    	}
    	// The key is read back through the accessor, so both branches return the key that was
    	// actually stored.
    	return getId();
    }
    
    public Long ejbCreate(SoftwareTypeLightValue value)
        throws CreateException
    {
        // A null value fails here with NullPointerException before any field is set.
        return evalId(value.getId());
    }
    
    public void ejbPostCreate(SoftwareTypeLightValue value)
        throws CreateException
    {
        // The copy waits until ejbPostCreate, when the key from ejbCreate is already in place.
        setSoftwareTypeLightValue(value);    
    }

}
