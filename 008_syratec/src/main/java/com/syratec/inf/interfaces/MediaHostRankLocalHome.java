/*
 * Local home for media host ranks: creates a rank for a domain host and media host pair, and finds
 * ranks by id or by either host's id.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface MediaHostRankLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/MediaHostRankLocal";
    String JNDI_NAME = "ejb/five9/MediaHostRankLocal";

    /**
     * The rank is a primitive here, so a created rank is never null, while the entity's setRank
     * takes a Long.
     */
    MediaHostRankLocal create(long rank, DomainHostLocal domainHostLocal, HostLocal mediaHostLocal)
            throws CreateException;

    Collection findAll() throws FinderException;

    MediaHostRankLocal findById(Long id) throws FinderException;

    Collection findByMediaHostId(Long mediaHostId) throws FinderException;

    Collection findByDomainHostId(Long domainHostId) throws FinderException;

    MediaHostRankLocal findByPrimaryKey(Long pk) throws FinderException;
}
