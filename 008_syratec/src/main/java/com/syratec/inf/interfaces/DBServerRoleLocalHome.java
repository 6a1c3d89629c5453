/*
 * Local home for server roles that offers lookup only, with no create method: it finds all roles,
 * or one role by name, by key or by its DBServerRole value.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ejb.DBServerRole;

import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DBServerRoleLocalHome extends EJBLocalHome {

    public static final String COMP_NAME = "java:comp/env/ejb/DBServerRoleLocal";
    public static final String JNDI_NAME = "ejb/five9/DBServerRoleLocal";

    java.util.Collection findAll() throws javax.ejb.FinderException;

    DBServerRoleLocal findByName(String qSName) throws FinderException;

    DBServerRoleLocal findByPrimaryKey(Long id) throws FinderException;

    DBServerRoleLocal getByRole(DBServerRole master) throws FinderException;
}
