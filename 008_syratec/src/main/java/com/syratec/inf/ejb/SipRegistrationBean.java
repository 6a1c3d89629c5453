/*
 * Holds a SIP registration: a name, flags, an address of record, a registrar, a login, a password,
 * an expiry, and primary and backup contacts. It also links to a provider and a SIP provider, and
 * all of these are container-implemented abstract accessors. A registration is created either from
 * a value object, whose id is reused when present, or from a name, AOR and primary contact with a
 * generated id. setEntityContext keeps the entity context, and that context lets a home method
 * reach the local home and turn each registration found for a provider into a value object.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.inf.interfaces.SipRegistrationLocal;
import com.syratec.inf.interfaces.SipRegistrationLocalHome;
import com.syratec.inf.interfaces.SipRegistrationValue;

import java.util.Collection;
import java.util.LinkedList;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

abstract public class SipRegistrationBean
    implements javax.ejb.EntityBean
{

    /**
     * ejbHomeGetValuesByProviderId needs this to reach the local home. It is non-null only between
     * setEntityContext and unsetEntityContext.
     */
    private javax.ejb.EntityContext context;


    public abstract Long getId();

    //----------------------------------------------------------------------
    // setId
    //----------------------------------------------------------------------
    public abstract void setId(Long id);
    
    //----------------------------------------------------------------------
    // getEntityVersion
    //----------------------------------------------------------------------
    public abstract java.lang.String getEntityVersion();
    
    //----------------------------------------------------------------------
    // setEntityVersion
    //----------------------------------------------------------------------
    public abstract void setEntityVersion(java.lang.String entityVersion);

    //----------------------------------------------------------------------
    // name
    //----------------------------------------------------------------------
    /**
     * CMP Field name:
     * (id 1)dbms-col-type(naming) varchar(255) (nullable)
     */
    public abstract String getName();
    public abstract void setName(String name);

    public abstract long getFlags();
    public abstract void setFlags(long flags);

    ////////////////////////////////////////////////////////////////////////
    // <cmp-field>
    //      <field-name>AOR</field-name>
    //      <column-name>aor</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getAOR();
    public abstract void setAOR(String aor);

    ////////////////////////////////////////////////////////////////////////
    // <cmp-field>
    //      <field-name>registrar</field-name>
    //      <column-name>registrar</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getRegistrar();
    public abstract void setRegistrar(String registrar);

    ////////////////////////////////////////////////////////////////////////
    // <cmp-field>
    //      <field-name>login</field-name>
    //      <column-name>login</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getLogin();
    public abstract void setLogin(String login);

    ////////////////////////////////////////////////////////////////////////
    // <cmp-field>
    //      <field-name>password</field-name>
    //      <column-name>password</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getPassword();
    public abstract void setPassword(String password);

    ////////////////////////////////////////////////////////////////////////
    // <cmp-field>
    //      <field-name>expires</field-name>
    //      <column-name>expires</column-name>
    //      <jdbc-type>INTEGER</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract Integer getExpires();
    public abstract void setExpires(Integer expires);

    ////////////////////////////////////////////////////////////////////////
    // 
    //      <field-name>primaryContact</field-name>
    //      <column-name>primaryContact</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getPrimaryContact();
    public abstract void setPrimaryContact(String primaryContact);

    ////////////////////////////////////////////////////////////////////////
    // 
    //      <field-name>backupContact</field-name>
    //      <column-name>backupContact</column-name>
    //      <jdbc-type>VARCHAR</jdbc-type>
    //      <sql-type>VARCHAR(255)</sql-type>
    //  </cmp-field>
    public abstract String getBackupContact();
    public abstract void setBackupContact(String backupContact);

    //----------------------------------------------------------------------
    // EJB 1-1 Local One Relationship
    //----------------------------------------------------------------------
    public abstract ProviderLocal getProvider();
    /**
     * No create path here sets either relationship. Neither does the value-object setter in
     * SipRegistrationCMP, so both stay empty until a caller assigns them.
     */
    public abstract void setProvider(ProviderLocal provider);
 
    //----------------------------------------------------------------------
    // EJB 1-1 Local One Relationship
    //----------------------------------------------------------------------
    public abstract SipProviderLocal getSipProvider();
    public abstract void setSipProvider(SipProviderLocal sipProvider);

    /**
     * SipRegistrationCMP implements this pair. It copies every scalar field except entity version,
     * and it copies the id only when reading.
     */
    public abstract SipRegistrationValue getSipRegistrationValue();
    public abstract void setSipRegistrationValue(SipRegistrationValue sipRegistration);

    //----------------------------------------------------------------------
    // Home methods
    //----------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    public Collection ejbHomeGetValuesByProviderId(Long providerId)
        throws FinderException
    {
        // Home methods run on an instance with no entity identity, so the finder has to be reached
        // through the local home that the context supplies.
        SipRegistrationLocalHome home = (SipRegistrationLocalHome)context.getEJBLocalHome();
        // If no registration matches the provider id, the loop does not run and an empty list is
        // returned.
        Collection<SipRegistrationLocal> locals = home.findByProviderId(providerId);
        Collection<SipRegistrationValue> values = new LinkedList<SipRegistrationValue>();
        
        // Each element is a fresh snapshot taken through the local interface, in the order the
        // finder's collection iterates. The LinkedList keeps that order.
        for ( SipRegistrationLocal local: locals ) {
        	values.add(local.getSipRegistrationValue());
        }
        
        return values;
    }

    //----------------------------------------------------------------------
    // ejbCreate methods
    //----------------------------------------------------------------------
    public Long ejbCreate(SipRegistrationValue value)
        throws CreateException
    {
        // A non-null id in the value becomes the key as is, and only a null id draws a new one.
        // For example, a value with id 42 gets primary key 42, while a null id takes whatever
        // generateId returns.
        setId(value.getId() == null ?  generateId() : value.getId());
        return getId();
    }

    public void ejbPostCreate(SipRegistrationValue value)
        throws CreateException
    {
        // The scalar fields are copied only after creation, through setSipRegistrationValue. That
        // setter never writes the id, so the key chosen in ejbCreate stands.
        setSipRegistrationValue(value);
    }
    
    public Long ejbCreate(String name, String aor, String primaryContact)
        throws CreateException
    {
        // registrar, login, password, expires, flags and backup contact are not set on this path.
        // The matching ejbPostCreate in SipRegistrationCMP does nothing.
        setId(generateId());
        setName(name);
        setAOR(aor);
        setPrimaryContact(primaryContact);
        
        return getId();
    }

    /**
     * Both create paths use this helper, so every generated key is drawn the same way from
     * IdFactory under the SipRegistration name.
     */
    private static Long generateId()
    {
        return IdFactory.getIdFor("SipRegistration", 1L);
    }
    
    public abstract java.util.Collection<?> ejbSelectSATSearch(java.lang.String query,Object[] params)
        throws javax.ejb.FinderException;
    
    //----------------------------------------------------------------------
    public java.util.Collection<?> ejbHomeExecuteQL(java.lang.String query,Object[] params)
        throws javax.ejb.FinderException
    {
        // Hands the caller's query and parameters unchanged to the container-implemented select. A
        // FinderException passes straight through.
        return ejbSelectSATSearch(query, params);
    }

    //----------------------------------------------------------------------
    // setEntityContext
    //----------------------------------------------------------------------
    public void setEntityContext(javax.ejb.EntityContext ctx)
    {
        // Kept so that home methods can use getEJBLocalHome later. The container calls this before
        // it uses the instance.
        this.context = ctx;
    }
    
    //----------------------------------------------------------------------
    // unsetEntityContext
    //----------------------------------------------------------------------
    public void unsetEntityContext()
    {
        this.context = null;
    }


}
