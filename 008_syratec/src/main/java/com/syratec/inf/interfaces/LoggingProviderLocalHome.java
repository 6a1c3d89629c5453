package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This interface is to define methods to find logging providers.
 */
public interface LoggingProviderLocalHome extends EJBLocalHome, QLExecutor {
    /**
     * Component-environment name. JNDI_NAME is the global binding.
     */
    String COMP_NAME = "java:comp/env/ejb/LoggingProviderLocal";
    String JNDI_NAME = "ejb/five9/LoggingProvider";

    /**
     * The home offers no create method, so providers can only be found here, not made.
     */
    Collection findAll() throws FinderException;

    LoggingProviderLocal findByPrimaryKey(Long pk) throws FinderException;
}
