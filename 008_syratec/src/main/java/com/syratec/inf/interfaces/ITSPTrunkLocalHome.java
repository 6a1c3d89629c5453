package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for ITSPTrunkLocal.
 */
public interface ITSPTrunkLocalHome extends EJBLocalHome, QLExecutor {

    /**
     * constants for getting object from JNDI
     */
    public static final String COMP_NAME = "java:comp/env/ejb/ITSPTrunkLocal";
    public static final String JNDI_NAME = "ejb/five9/ITSPTrunkLocal";

    /**
     * Create a new Novatel SIP Trunk
     *
     * @param name
     * @return
     * @throws CreateException
     */
    public ITSPTrunkLocal create(String name) throws CreateException;

    /**
     * find all the novatel sip trunks
     *
     * @return
     * @throws FinderException
     */
    public Collection findAll() throws FinderException;

    /**
     * finder by name
     *
     * @param name
     * @return
     * @throws FinderException
     */
    public ITSPTrunkLocal findByName(String name) throws FinderException;

    /**
     * Mandatory finder by primary key.
     *
     * @param id - primary key
     * @return
     * @throws FinderException
     */
    public ITSPTrunkLocal findByPrimaryKey(Long id) throws FinderException;

}
