package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * A replicator is tied to a single host; the relation is set after creation.
 */
public abstract class ReplicatorBean implements EntityBean {

    /**
     * Version-control keyword holder; nothing reads it.
     */
    private static final String RCSID =  "$Id$";
    


	/**
     * Called by the container to insure the intregity of the caller's data context.
     */
    public abstract Long getId();

    /**
     * Called by the container to insure the intregity of the caller's data context.
     */
    public abstract void setId(Long sharedId);


    /**
     * Get the host value
     *
     * @return The host value
     */
    public abstract HostLocal getHost();

    /**
     * Set the host value
     *
     * @param host
     *         The host to set
     */
    public abstract void setHost(HostLocal host);

    ///CLOVER:OFF

    /**
     * Called by the container to find the entities that match the given criteria.
     *
     * @param query
     * @param parameters
     * @return Collection A descriptions of the shared entity
     */
    public abstract Collection<?> ejbSelectSATSearch(String query,
            Object[] parameters) throws FinderException;

    /**
     * This is a home method that forwards a caller-supplied query to the SAT search select.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters) throws FinderException {
        return ejbSelectSATSearch(query, parameters);
    }
    ///CLOVER:ON

    /**
     * Called by the container to create a persistent entity.
     *
     * @param host  the host
     *
     */
    public Long ejbCreate(HostLocal host) throws CreateException {
        // Only the id is set here. The host is a relationship, and relationships may only be
        // assigned in ejbPostCreate.
        setId(IdFactory.getIdFor("Replicator"));
        // The returned id becomes the replicator's primary key.
        return(getId());
    }

    /**
     * Called by container to complete creation of a persistent entity.
     *
     * @param host  the host
     */
    public void ejbPostCreate(HostLocal host) {

        // Runs after the container has inserted the row, so the host relationship can now be set.
        setHost(host);
    }
}
