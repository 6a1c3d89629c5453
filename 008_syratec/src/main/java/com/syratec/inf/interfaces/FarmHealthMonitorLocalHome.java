/*
 * Local home for farm health monitor beans, used to create one from its initial settings or find
 * them all, by name or by id.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface FarmHealthMonitorLocalHome extends EJBLocalHome, QLExecutor {
    /**
     * Interface constants are implicitly public static final. COMP_NAME is the
     * component-environment lookup name and JNDI_NAME is the global one.
     */
    final String COMP_NAME = "java:comp/env/ejb/FarmHealthMonitorLocal";

    final String JNDI_NAME = "ejb/five9/FarmHealthMonitorLocal";

    /**
     * Success response, failure response and password are not creation parameters, so they can
     * only be filled in afterwards through the setters on FarmHealthMonitorLocal.
     */
    public FarmHealthMonitorLocal create(String name, int type, String description, int interval, int timeout, String requestUrl, String requestPayload, String userName) throws CreateException;

    public Collection findAll() throws FinderException;

    public FarmHealthMonitorLocal findByName(String name) throws FinderException;

    public FarmHealthMonitorLocal findByPrimaryKey(Long id) throws FinderException;

}
