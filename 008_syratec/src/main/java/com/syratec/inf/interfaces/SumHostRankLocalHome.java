/*
 * Local home for host rank entries. create binds a rank to a domain host and a sum host, and the
 * finders return raw Collections of all entries, or of those for one sum host id or one domain
 * host id.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface SumHostRankLocalHome extends EJBLocalHome, QLExecutor {
    public static final String COMP_NAME = "java:comp/env/ejb/SumHostRankLocal";
    public static final String JNDI_NAME = "ejb/five9/SumHostRankLocal";

    public SumHostRankLocal create(
            long rank,
            DomainHostLocal domainHost,
            HostLocal sumHost)
            throws CreateException;


    public Collection findAll() throws FinderException;


    public Collection findBySumHostId(Long sumHostId) throws FinderException;

    public Collection findByDomainHostId(Long domainHostId) throws FinderException;

    /**
     * Also returns a raw Collection; the signature does not fix the type of its elements.
     */
    public Collection findAllSumHostsNames() throws FinderException;

    public SumHostRankLocal findByPrimaryKey(Long id) throws FinderException;

}
