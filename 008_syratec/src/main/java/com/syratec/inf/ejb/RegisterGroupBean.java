package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.RegisterGroupLocal;
import com.syratec.inf.interfaces.RegisterGroupValue;
import com.syratec.sat.AdvancedSearch;
import com.syratec.telecom.interfaces.ChannelCfgLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * A Register-Group associates a register group name with a host
 * and with a collection of ACChannels.
 *
 * It consists of the following fields:
 *
 * (long) id
 *
 * (String) name
 *
 * (long) coreHost id
 *
 * (Collection of ACChannelCfg) acChannelCfgs
 */
public abstract class RegisterGroupBean implements EntityBean {
    /**
     * Version-control keyword holder; nothing reads it.
     */
    private static final String RCSID =  "$Id$";

    /**
    * Called by the container to insure the integrity of the caller's data context.
     *
     * @return The id of the Register-Group
    */
    public abstract Long getId();

    /**
    * Called by the container to insure the integrity of the caller's data context.
     *
     * @param sharedId
    */
    public abstract void setId(Long sharedId);

    /**
     * Entity version is left for the container mapping and for subclasses, which redeclare it.
     */
    public abstract String getEntityVersion();

	/**
	 * Setter for the entity version; no bean code calls it.
	 */
	public abstract void setEntityVersion(String version);

	/**
     * Get the name value
     *
     * @return The name value
     */
    public abstract String getName();

    /**
     * Set the name value
     *
     * @param name
     *  The name to set
     */
    public abstract void setName(String name);

    /**
     * Get the coreHost local object
     *
     * @return The coreHost local
     */
    public abstract DomainHostLocal getCoreHost();

    /**
     * Sets the coreHost.
     *
     * @param coreHost
     */
    public abstract void setCoreHost(DomainHostLocal coreHost);

    /**
     * Get the id of the host
     *
     * @return The id of the host.
     */
     @AdvancedSearch.Ignore
    public abstract Long getCoreHostId();

    /**
     * Set the coreHostId
     *
     * @param coreHostId
     */
    public abstract void setCoreHostId(Long coreHostId);

    /**
     * Get all the ACChannelCfgLocal objects
     *
     * @return The ACChannelCfgLocal collection.
     */
    public abstract Collection<ChannelCfgLocal> getACChannelCfgs();

    /**
     * Set the ACChannelCfgLocal objects
     *
     * @param acChannelCfgs
     */
    public abstract void setACChannelCfgs(Collection<ChannelCfgLocal> acChannelCfgs);

    /**
     * Get the registerGroupValue object
     *
     * @return the RegisterGroupValue object.
     */
    public abstract RegisterGroupValue getRegisterGroupValue();

    /**
     * Set the RegisterGroupValue object
     *
     * @param valueHolder
     */
    public abstract void setRegisterGroupValue(RegisterGroupValue valueHolder);

    /**
     * Called by the container to find all entities.
     */
    public abstract Collection<RegisterGroupLocal> ejbSelectAllForSATServerAssignment() throws FinderException;

    /**
     * Called by the container to find all entities.
     */
    public Collection<RegisterGroupLocal> ejbHomeLocateAllForSATServerAssignment() {
        // Finder failures are wrapped as EJBException, so callers see a system exception, which
        // the container treats as a transaction rollback, rather than a checked FinderException.
        try {
            // Returns every register group the select yields. An empty table gives an empty
            // collection, not an error.
            return ejbSelectAllForSATServerAssignment();
        }
        catch (FinderException e) {
        ///CLOVER:OFF
            throw new EJBException(e);
        ///CLOVER:ON
        }
    }

    ///CLOVER:OFF
    /**
     * Called by the container to find the entities that match the given
     * criteria.
     *
     * @param query Partial query string for finding the desired entity bean(s).
     * @param parameters Query parameters.
     * @return A <CODE>Collection</CODE> of <CODE>RegisterGroupLocal</CODE> entitybean
     * objects.
     * @throws FinderException
     */
    public abstract Collection<?> ejbSelectGeneric(String query,
            Object[] parameters) throws FinderException;

    /**
     * This is a home method that forwards a caller-built query to the generic select.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters)
            throws FinderException {
        // Unlike the other beans, this one delegates to ejbSelectGeneric rather than
        // ejbSelectSATSearch.
        return ejbSelectGeneric(query, parameters);
    }
    ///CLOVER:ON

    /**
    * Called by the container to create a persistant entity.
     *
     * @param name
     * @return The entity id.
    */
    public Long ejbCreate(String name) throws CreateException {
        // The id comes from the "RegisterGroup" sequence. The core host and channel configs are
        // not set at creation.
        setId(IdFactory.getIdFor("RegisterGroup"));
        setName(name);
        // The returned id becomes the entity's primary key.
        return(getId());
    }
}
