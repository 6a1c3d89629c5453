package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.BlacklistedPasswordLocal;
import com.syratec.inf.interfaces.BlacklistedPasswordMatchType;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * Blacklisted password
 */
@AdvancedSearch.Name("Blacklisted Password")
public abstract class BlacklistedPasswordBean implements EntityBean
{

    private static final Logger LOG = Logger.getLogger(BlacklistedPasswordBean.class);

    // CMP Attributes

    /**
     * Primary key
     * @return
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    /**
     * Used for optimistic locking.
     * @return
     */
    public abstract String getEntityVersion();
    public abstract void setEntityVersion(String entityVersion);

    /**
     * Regular expression or plain-text password
     * @return
     */
    public abstract String getPattern();
    public abstract void setPattern(String pattern);

    /**
     * Is the expression a plain-text password or a regular expression?
     * @return
     */
    public abstract byte getMatchTypeId();
    public abstract void setMatchTypeId(byte matchTypeId);

    /**
     * Converts the stored byte id back to the enum.
     */
    public BlacklistedPasswordMatchType getMatchType() {
        return BlacklistedPasswordMatchType.getById(getMatchTypeId());
    }

    /**
     * A null matchType throws NullPointerException here.
     */
    public void setMatchType(BlacklistedPasswordMatchType matchType) {
        setMatchTypeId(matchType.getId());
    }

    // Business methods

    /**
     * Retrieve entity's value
     * @return Entity's value
     * @ejb:interface-method
     */
    public BlacklistedPasswordValue getValue()
    {
        // The entity version is not carried in the value object.
        return new BlacklistedPasswordValue(
                getId(),
                getPattern(),
                getMatchType());
    }

    /**
     * Update entity with new values
     * @param value New entity values
     * @ejb:interface-method
     */
    public void setValue(BlacklistedPasswordValue value)
    {
        // The id is left unchanged; only pattern and match type are copied from the value.
        setPattern(value.getPattern());
        // A null match type in the value throws NullPointerException.
        setMatchType(value.getMatchType());
    }

    /**
     * Select all patterns of the given match type from the database.
     *
     * @param matchType match type (REGEXP or EXACT)
     * @return list of pattern strings.
     * @see BlacklistedPasswordMatchType
     *
     * @ejb:select signature="java.util.Collection ejbSelectByMatchType(byte matchType)"
     * @jboss:query-method
     *     strategy="on-find"
     * @jboss:query signature="java.util.Collection ejbSelectByMatchType(byte matchType)"
     *     time-out="120000"
     * @jabas.method-info print-on-empty-entities="true"
     * @ejb:value-object name="BlacklistedPassword" aggressive="false" eager-load-group="*"
     */
    public abstract Collection<String> ejbSelectByMatchType(byte matchType) throws FinderException;


    /**
     * Returns the patterns equal to the given string with the given match type id.
     */
    public abstract Collection<String> ejbSelectByPattern(String pattern, byte matchType) throws FinderException;

    /**
     * Check whether the password is blacklisted as an exact (plain-text) pattern.
     *
     * @return true if an exact match exists.
     *
     * @ejb:home-method view-type="local"
     * @ejb:local-method
     */
    public boolean ejbHomeHasExactMatch(String password) {
        // Only EXACT rows are checked; regular expression patterns are not applied here, and
        // callers must match them against getPatterns themselves.
        try {
            return !ejbSelectByPattern(password, BlacklistedPasswordMatchType.EXACT.getId()).isEmpty();
        } catch (FinderException e) {
            // FinderException is wrapped as an unchecked EJBException so the home method signature
            // stays free of checked exceptions.
            throw new EJBException(e);
        }
    }

    /**
     * Select all regular-expression patterns from the database.
     *
     * @return list of pattern strings.
     *
     * @ejb:home-method view-type="local"
     * @ejb:local-method
     */
    public List<String> ejbHomeGetPatterns() {
        try {
            // Copies the selected collection into a new list so callers get a List of the REGEXP
            // patterns.
            return Lists.newArrayList(ejbSelectByMatchType(BlacklistedPasswordMatchType.REGEXP.getId()));
        } catch (FinderException e) {
            throw new EJBException(e);
        }

    }
    /**
     * @return result set
     *
     * @throws FinderException
     *             Invalid EJB-QL
     * @ejb:select
     *             signature="java.util.Collection ejbSelectSATSearch(java.lang.String query, java.lang.Object[] args)"
     * @jboss:query-method strategy="on-find"
     * @jboss:query
     *             signature="java.util.Collection ejbSelectSATSearch(java.lang.String query, java.lang.Object[] args)"
     *             dynamic="true" time-out="30000"
     * @jabas.method-info print-on-empty-entities="true"
     * @ejb:value-object name="BlacklistedPassword" aggressive="false" eager-load-group="*"
     * @ejb:interface-method
     * @ejb.transaction type="NotSupported"
     */
    public abstract Collection<BlacklistedPasswordLocal> ejbSelectSATSearch(String query, Object[] args)
            throws FinderException;

    /**
     * ejbHome method for AdvancedSearch: executes given
     * query with specified parameter values.
     *
     * @param query
     *            query string to be used
     * @param args
     *            query parameter values
     * @return collection of values
     * @throws FinderException
     *             in case of bad query
     *
     * @ejb.home-method
     * @ejb.transaction type="NotSupported"
     */
    public Collection<BlacklistedPasswordLocal> ejbHomeExecuteQL(String query, Object[] args)
            throws FinderException {
        // The query string and args go straight to the dynamic select, so any EJB-QL given here is
        // run as written.
        return ejbSelectSATSearch(query, args);
    }


    /**
     * Create entity.
     * @param pattern New entity's value
     * @return new entity's Id.
     * @throws javax.ejb.CreateException Unable to create entity.
     * @ejb:create-method
     */
    public Long ejbCreate(String pattern, BlacklistedPasswordMatchType matchType)
        throws CreateException
    {
        // The guard avoids building the FieldAppender text when debug logging is off.
        if(LOG.isDebugEnabled()) {
            LOG.debug("ejbCreate(): " + new FieldAppender()
                .append("pattern", pattern)
                .append("matchType", matchType));
        }

        // The id must be set before returning, because the container uses the returned value as
        // the primary key.
        this.setId(generateId());
        setPattern(pattern);
        // A null matchType throws NullPointerException before the entity is created.
        setMatchTypeId(matchType.getId());

        return getId();
    }

    /**
     * Post-create callback matching ejbCreate.
     * @param pattern New entity's value
     * @param matchType New entity's match type
     * @throws javax.ejb.CreateException Unable to create entity.
     */
    public void ejbPostCreate(String pattern, BlacklistedPasswordMatchType matchType)
        throws CreateException
    {
    }

    /**
     * Each call draws a new id from the "BlacklistedPassword" sequence in IdFactory.
     */
    public static Long generateId() {
        return IdFactory.getIdFor("BlacklistedPassword");
    }

}
