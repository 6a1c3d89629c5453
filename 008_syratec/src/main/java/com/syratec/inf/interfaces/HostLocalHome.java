package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Home interface for HostLocal.
 */
public interface HostLocalHome extends EJBLocalHome, QLExecutor
{
    /**
     *constants for getting object from JNDI
     */

    public static final String COMP_NAME = "java:comp/env/ejb/HostLocal";
    /**
     * Global JNDI name. COMP_NAME above is the component-environment reference name.
     */
    public static final String JNDI_NAME = "ejb/five9/HostLocal";

    /**
     * @param name
     * @param provider
     * @return
     * @throws CreateException
     */
    public HostLocal create(String name, ProviderLocal provider) throws CreateException;

    /**
     * find all the hosts
     * @return
     * @throws FinderException
     */
    public Collection findAll() throws FinderException;

    /**
     *finder by name
     * @param name
     * @return
     * @throws FinderException
     */
    public HostLocal findByName(String name) throws FinderException;

    /**
     * @param primaryKey
     * @return
     * @throws FinderException
     */
    public HostLocal findById(Long primaryKey) throws FinderException;

    /**
     * @param id
     * @param roleId
     * @return
     * @throws FinderException
     */
    public HostLocal findByIdAndRoleId(Long id, Long roleId) throws FinderException;

    /**
     * find by role id
     * @param roleId
     * @return
     * @throws FinderException
     */
    public Collection findByRoleId(Long roleId) throws FinderException;

    /**
     * find by provider id and role id
     * @param providerId
     * @param roleId
     * @return
     * @throws FinderException
     */
    public Collection findByProviderIdAndRoleId(Long providerId, Long roleId) throws FinderException;


    /**
     * find by id, provider id, role id
     * @param id
     * @param providerId
     * @param roleId
     * @return
     * @throws FinderException
     */
    public HostLocal findByIdProviderIdAndRoleId(Long id, Long providerId, Long roleId) throws FinderException;

    /**
     * find by id and provider's id
     * @param id
     * @param providerId
     * @return
     * @throws FinderException
     */
    public HostLocal findByIdProviderId(Long id, Long providerId) throws FinderException;

    /**
     * find by a nas id
     * @param nasId
     * @return
     * @throws FinderException
     */
    public Collection findByNasId(Long nasId) throws FinderException;

    /**
     * Required by EJB as the lookup by primary key, which is a Long id, the same as HostKeyValue's
     * pk.
     */
    public HostLocal findByPrimaryKey(Long id) throws FinderException;
}
