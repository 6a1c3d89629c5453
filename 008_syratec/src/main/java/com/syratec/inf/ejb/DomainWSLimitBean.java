package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainWSLimitLocal;
import com.syratec.inf.interfaces.DomainWSLimitLocalHome;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

/**
 * @ejb.bean name="DomainWSLimit"
 * type="CMP"
 * primkey-field="id"
 * schema="DomainWSLimitBean"
 * jndi-name="DomainWSLimit"
 * cmp-version="2.x"
 * @ejb.interface local="com.syratec.inf.interfaces.DomainWSLimitLocal"
 * @ejb.home extends="javax.ejb.EJBHome"
 * local-extends="javax.ejb.EJBLocalHome" 
 * @ejb.finder signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
 * @ejb.home-method signature="com.syratec.util.db.StaleObject[] ejbHomeExecuteQL(java.lang.String, java.lang.Object[])"
 * @ejb.transaction type="Required"
 * @ejb.security-identity use-caller-identity="true"
 * @jboss.read-ahead strategy="off"
 * @jboss.optimistic-locking strategy="All" 
 * @jboss.concurrency-strategy strategy="Exclusive"
 * @jboss.entity table-name="PF_Domain_WS_Limits" create-table="false" remove-table="false" read-only="false"
 */
public abstract class DomainWSLimitBean implements EntityBean {

    private static final String RCSID = "$Id$";
    
    /**
     * Limit name under which web-service access is stored for each domain.
     */
    public static final String ACCESS_ALLOWED = "access.allowed";

    private static final Logger log = Logger.getLogger(DomainWSLimitBean.class);

    /**
     * @uml.property name="id"
     * @ejb.interface-method
     * @jboss.column-info not-null="true"
     * @ejb.persistence column-name="F_trustedHostID" jdbc-type="BIGINT"
     * @ejb.pk-field
     * @ejb.persistent-field
     * @ejb.transaction type="Required"
     */
    public abstract Long getId();

    /**
     * 
     * @uml.property name="id"
     * @ejb.interface-method
     */
    public abstract void setId(Long s);

    /**
     * @uml.property name="entityVersion"
     * @ejb.interface-method
     * @jboss.column-info not-null="false"
     * @ejb.persistence column-name="F_entityVersion" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    @AdvancedSearch.Ignore
    public abstract String getEntityVersion();

    /**
     * 
     * @uml.property name="entityVersion"
     * @ejb.interface-method
     */
    public abstract void setEntityVersion(String version);

    /**
     * @uml.property name="name"
     * @ejb.interface-method
     * @ejb.persistence column-name="F_name" jdbc-type="VARCHAR"
     * @ejb.transaction type="Required"
     */
    @AdvancedSearch.Name("Internal Name")
    public abstract String getName();

    /**
     * 
     * @uml.property name="name"
     * @ejb.interface-method
     */
    public abstract void setName(String v);

    /**
     * @uml.property name="value"
     * @ejb.interface-method
     * @ejb.persistence column-name="F_value" jdbc-type="INTEGER"
     * @ejb.transaction type="Required"
     */
    public abstract int getValue();

    /**
     * 
     * @uml.property name="value"
     * @ejb.interface-method
     */
    public abstract void setValue(int v);

    /**
     * Gets the domain this limit is related to.
     *
     * @return
     * @uml.property name="domain"
     * @uml.associationEnd multiplicity="(1 1)"
     * @ejb.interface-method
     * @ejb.relation name="domain-has-wslimits" role-name="domain-has-wslimit" cascade-delete="yes" target-role-name="many-trustedhost-belongsto-single-domain" target-ejb="Domain" target-multiple="false"
     * @jboss.relation related-pk-field="id" fk-column="F_domainID" fk-constraint="false"
     */
    public abstract DomainLocal getDomain();

    /**
     * 
     * @param dl
     * @uml.property name="domain"
     */
    public abstract void setDomain(DomainLocal dl);
    
    /**
     * 
     * @param id
     * @return
     * @ejb.interface-method 
     * @ejb.transaction type="Required"
     */
    public boolean ejbHomeIsWsAccessAllowed (final Long id)
    {
        // With no stored limit, getLimitValue creates one with value 1 and returns 1, so a domain
        // without a row reports access as allowed.
        return getLimitValue (id, ACCESS_ALLOWED, 1) == 1;
    }

    /**
     *
     * @param id
     * @param allow
     * @ejb.interface-method 
     * @ejb.transaction type="Required"
     */
    public void ejbHomeSetWsAccessAllowed (final Long id, final boolean allow) 
    {
       // Access is stored as an int: 1 means allowed and 0 means denied.
       final int newValue = allow ? 1 : 0;
       updateLimit (id, ACCESS_ALLOWED, newValue);
    }

    /**
     * Updates the limit if it exists, otherwise creates it. A missing row becomes a new one with
     * the given value; other finder failures and creation failures are rethrown as EJBException.
     */
    private void updateLimit(Long id, String name, int value) {
        final DomainWSLimitLocalHome home = getDomainWSLimitHome();
        try {
            // home.find(id, name) looks up the limit by domain id and limit name.
            final DomainWSLimitLocal dwsl = home.find(id, name);
            dwsl.setValue(value);
        } catch (ObjectNotFoundException e) {
            try {
                home.create(id, name, value);
            } catch (CreateException e2) {
                throw new EJBException(e2);
            }
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Reads the limit and, when none exists, stores initValue and returns it. If creating the row
     * fails, it is only logged as a warning and initValue is still returned.
     */
    private int getLimitValue(Long id, String name, int initValue) {
        try {
            return getDomainWSLimitHome().find(id, name).getValue();
        } catch (ObjectNotFoundException e) {
            try {
                // Creation goes through LocalHomes rather than the context home used for the
                // lookup.
                LocalHomes.getDomainWSLimitHome(true).create(id, name, initValue);
            } catch (Exception ex) {
                // The logged exception is the original not-found exception e, not the creation
                // failure ex.
                log.warn("Unable to create Domain WS limit '" + name + "' = " + initValue, e);
            }
            return initValue;
        }  catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(Long domainId, String name, int value) throws CreateException {
        // The domain id is not used here; the domain relation is resolved in ejbPostCreate because
        // CMR fields cannot be set during ejbCreate.
        setId(IdFactory.getIdFor("DomainWSLimit"));
        setName(name);
        setValue(value);
        return getId();
    }

    /**
     * Sets the domain to be associated with this created limit.
     *
     * @param domainId
     * @param name
     * @param value
     * @uml.property name="domainDomainTHost"
     * @uml.associationEnd multiplicity="(0 1)" ordering="true" aggregation="shared" inverse="domainDomainTHost:com.syratec.inf.interfaces.Domain"
     */
    public void ejbPostCreate(Long domainId, String name, int value) throws CreateException {
        try {
            // A null domainId leaves the limit without a domain; any other id must resolve to an
            // existing domain.
            setDomain(domainId == null ? null : LocalHomes.getDomainHome(true).findByPrimaryKey(domainId));
        } catch (FinderException e) {
            // The finder failure is attached as the cause, because CreateException has no
            // constructor that takes one.
            final CreateException ce = new CreateException("Unable to find domain by ID" + domainId);
            ce.initCause(e);
            throw ce;
        }
    }

    private DomainWSLimitLocalHome getDomainWSLimitHome() {
        // Relies on the context set by setEntityContext; if it is called before that, or after
        // unsetEntityContext, it throws a NullPointerException.
        return (DomainWSLimitLocalHome) context.getEJBLocalHome();
    }

    /**
     *
     * @jboss-ql
     * @ejb.select signature="java.util.Collection ejbSelectSATSearch(java.lang.String, java.lang.Object[])"
     * @return
     * @throws javax.ejb.FinderException
     */
    public abstract Collection<DomainWSLimitLocal> ejbSelectSATSearch(java.lang.String s, java.lang.Object[] o)
            throws javax.ejb.FinderException;

    /**
     * Home method that runs a caller-supplied query string with its parameters through the
     * container select method.
     */
    public Collection<?> ejbHomeExecuteQL(final String q, final Object[] p) throws javax.ejb.FinderException {
        return ejbSelectSATSearch(q, p);
    }

    private EntityContext context;

    public void setEntityContext(final EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }
}
