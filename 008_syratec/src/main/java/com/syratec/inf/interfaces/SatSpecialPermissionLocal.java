/*
 * Local EJB view that exposes only the primary key of a special-permission record.
 */
package com.syratec.inf.interfaces;

public interface SatSpecialPermissionLocal extends javax.ejb.EJBLocalObject {
    public java.lang.Long getId();
}
