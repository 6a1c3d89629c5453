/*
 * Local EJB view of a database server state: its id, an editable name, and a DBServerStateValue
 * that can be read or written.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Describes DB server state
 */
public interface DBServerStateLocal extends EJBLocalObject, NamedObject {
    Long getId();

    String getName();

    void setName(String name);

    DBServerStateValue getDBServerStateValue();

    void setDBServerRoleValue(DBServerStateValue dbServerStateValue);
}
