/*
 * Local EJB view of a purge schedule type, exposing only its id, name and default hour flags.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface PurgeScheduleTypeLocal extends EJBLocalObject, NamedObject {
    public Long getId();

    public String getName();
    
    public int getDefaultHourFlags();
}
