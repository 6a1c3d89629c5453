/*
 * EJB local home for cluster roles, offering lookup of every role or of one by primary key, with
 * no create method.
 */
package com.syratec.inf.interfaces;

import javax.ejb.FinderException;

public interface ClusterRoleLocalHome extends javax.ejb.EJBLocalHome {

    public static final java.lang.String COMP_NAME = "java:comp/env/ejb/ClusterRoleLocal";
    public static final java.lang.String JNDI_NAME = "ejb/five9/ClusterRoleLocal";

    java.util.Collection findAll() throws FinderException;

    ClusterRoleLocal findByPrimaryKey(java.lang.Long pk) throws FinderException;
}
