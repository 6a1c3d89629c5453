/*
 * Local home for logging projects: creates one from its required values and finds all of them, one
 * by name, or one by primary key.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * This interface is to define methods to create, find etc. logging projects.
 */
public interface LoggingProjectLocalHome extends EJBLocalHome, QLExecutor {
    String COMP_NAME = "java:comp/env/ejb/LoggingProjectLocal";
    String JNDI_NAME = "ejb/five9/LoggingProject";

    /**
     * Proxy URL and active flag are not arguments; they are set afterwards through the entity's
     * setters.
     */
    LoggingProjectLocal create(String name, String accessToken, String projectId, int rateLimit,
            LoggingProviderLocal loggingProvider) throws CreateException;

    Collection findAll() throws FinderException;

    LoggingProjectLocal findByName(String name) throws FinderException;

    LoggingProjectLocal findByPrimaryKey(Long pk) throws FinderException;
}
