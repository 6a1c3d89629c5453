/*
 * Local read-only EJB view of a database server role: its id, name and DBServerRole value.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ejb.DBServerRole;

import javax.ejb.EJBLocalObject;

/**
 * Describes DB server role
 */
public interface DBServerRoleLocal extends EJBLocalObject, NamedObject {
    Long getId();

    String getName();

    DBServerRole getRole();
}
