/*
 * Completes the SIP registration entity with lifecycle callbacks and conversion to and from
 * SipRegistrationValue; the container still stores the fields behind the abstract accessors. The
 * getter copies id, name, flags, AOR, registrar, login, password, expires and both contacts into a
 * new value. The setter writes the same fields back, apart from id. Context calls are passed to
 * SipRegistrationBean so that its home method has a context to use, and passivation drops the
 * cached snapshot.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.SipRegistrationValue;

import javax.ejb.EJBException;
import javax.ejb.RemoveException;

abstract public class SipRegistrationCMP
    extends SipRegistrationBean
    implements javax.ejb.EntityBean
{
    /**
     * This pairs with ejbCreate(String, String, String) and does nothing. A registration made this
     * way therefore has no provider or SIP provider link from creation.
     */
    public void ejbPostCreate(String name, String aor, String primaryContact)
    {
    }

    /**
     * @see javax.ejb.EntityBean#ejbLoad()
     */
    public void ejbLoad() {}

    /**
     * @see javax.ejb.EntityBean#ejbStore()
     */
    public void ejbStore() {}

    /**
     * @see javax.ejb.EntityBean#ejbActivate()
     */
    public void ejbActivate() {}

    /**
     * @see javax.ejb.EntityBean#ejbPassivate()
     */
    public void ejbPassivate() { SipRegistrationValue = null; }

    /**
     * @see javax.ejb.EntityBean#setEntityContext(EntityContext)
     */
    public void setEntityContext(javax.ejb.EntityContext context)
    {
        // This must call the parent, which stores the context that ejbHomeGetValuesByProviderId
        // reads. If it did not, that field would never be set.
        super.setEntityContext(context);
    }

    /**
     * @see javax.ejb.EntityBean#unsetEntityContext()
     */
    public void unsetEntityContext()
    {
        // Clears the parent's context field before the container discards the instance.
        super.unsetEntityContext();
    }

    /**
     * @see javax.ejb.EntityBean#ejbRemove()
     */
    public void ejbRemove()
        throws RemoveException
    {
    }


    //----------------------------------------------------------------------
    // SipRegistrationValue-related methods
    //----------------------------------------------------------------------

    private SipRegistrationValue SipRegistrationValue = null;

    /**
     * Get accessor for persistent attribute
     */
    public SipRegistrationValue getSipRegistrationValue()
    {
        // A new value is made on every call. The field has the same name as its type, so the name
        // on the left is the field, and the field ends up holding the latest snapshot.
        SipRegistrationValue = new SipRegistrationValue();

        try
        {
            // The id is copied on read so the snapshot carries the key, but the setter below never
            // writes it back.
            SipRegistrationValue.setId(getId());
            SipRegistrationValue.setName(getName());
            SipRegistrationValue.setFlags(getFlags());
            SipRegistrationValue.setAOR(getAOR());
            SipRegistrationValue.setRegistrar(getRegistrar());
            SipRegistrationValue.setLogin(getLogin());
            SipRegistrationValue.setPassword(getPassword());
            // expires is an Integer passed through as is, so a null stays null in the snapshot.
            SipRegistrationValue.setExpires(getExpires());
            SipRegistrationValue.setPrimaryContact(getPrimaryContact());
            SipRegistrationValue.setBackupContact(getBackupContact());
        }
        catch (Exception e)
        {
            // Wrapping in the unchecked EJBException makes a failed read a system exception. The
            // container then rolls back the transaction and discards the instance.
            throw new EJBException(e);
        }

        return SipRegistrationValue;
    }

    /**
     * Set accessor for persistent attribute
     */
    public void setSipRegistrationValue(SipRegistrationValue valueHolder)
    {
        try
        {
            // The fields are written in this order and each setter takes effect at once. If an
            // exception comes partway through, earlier fields are already changed in this instance
            // before the EJBException reaches the container.
            setName(valueHolder.getName());
            setFlags(valueHolder.getFlags());
            setAOR(valueHolder.getAOR());
            setRegistrar(valueHolder.getRegistrar());
            setLogin(valueHolder.getLogin());
            setPassword(valueHolder.getPassword());
            setExpires(valueHolder.getExpires());
            setPrimaryContact(valueHolder.getPrimaryContact());
            setBackupContact(valueHolder.getBackupContact());
        }
        catch (Exception e)
        {
            // A null holder also ends up here, as a NullPointerException from the first getter
            // call.
            throw new EJBException(e);
        }
    }

    //----------------------------------------------------------------------
    // ID
    //----------------------------------------------------------------------
    /**
     * CMP Field id:
     * (id 1)dbms-col-type(naming) BIGINT(19) (not null)
     *
     * @pk-field
     */
    public abstract Long getId();

    /**
     * @ejb.interface-method view-type="both"
     */
    public abstract void setId(Long id);
    
    //----------------------------------------------------------------------
    // getEntityVersion
    //----------------------------------------------------------------------
    /**
     * CMP Field entityVersion:
     * (id 1) VARCHAR(255) (not null)
     */
    public abstract java.lang.String getEntityVersion();

    /**
     * @ejb.interface-method view-type="both"
     */
    public abstract void setEntityVersion(java.lang.String entityVersion);
    
    //----------------------------------------------------------------------
    // name
    //----------------------------------------------------------------------
    /**
     * CMP Field name:
     * (id 1)dbms-col-type(naming) varchar(255) (nullable)
     */
    public abstract String getName();

    /**
     * @ejb.interface-method view-type="both"
     */
    public abstract void setName(String name);

    /**
     * flags is a long here, while the SIP provider host entity stores its flags as an int.
     */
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

}
