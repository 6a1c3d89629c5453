/*
 * EJB local home that finds a tenant feature by its Long primary key, with component-environment
 * and global JNDI names for looking it up.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface TenantFeatureLocalHome
    extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/TenantFeatureLocal";

    public static final String JNDI_NAME = "ejb/five9/TenantFeatureLocal";

    public TenantFeatureLocal findByPrimaryKey(Long primaryKey)
        throws FinderException;
}
