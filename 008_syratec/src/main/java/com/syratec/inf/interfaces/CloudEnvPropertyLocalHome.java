/*
 * Declares the local home used to create cloud environment property beans and to look them up by
 * primary key, or by name within one cloud environment.
 */
package com.syratec.inf.interfaces;

public interface CloudEnvPropertyLocalHome extends javax.ejb.EJBLocalHome, QLExecutor {

    /**
     * Component-scoped lookup name under java:comp/env, next to the global JNDI name below.
     */
    public static final String COMP_NAME = "java:comp/env/ejb/CloudEnvPropertyLocal";
    public static final String JNDI_NAME = "ejb/five9/CloudEnvPropertyLocal";

    public com.syratec.inf.interfaces.CloudEnvPropertyLocal create(com.syratec.inf.interfaces.CloudEnvLocal cloudenv, java.lang.String name,
            boolean encrypt)
            throws javax.ejb.CreateException;

    /**
     * Find an EJB object by its primary key.
     */
    public com.syratec.inf.interfaces.CloudEnvPropertyLocal findByPrimaryKey(java.lang.Long pkey) throws javax.ejb.FinderException;

    public com.syratec.inf.interfaces.CloudEnvPropertyLocal findByNameAndCloudEnvId(java.lang.String name, java.lang.Long cloudEnvId)
            throws javax.ejb.FinderException;



}
