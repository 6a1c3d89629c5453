/*
 * Declares the local EJB view of a location: a fixed id, a renamable name, a reserved flag and a
 * value snapshot.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import javax.ejb.EJBLocalObject;

public interface LocationLocal extends EJBLocalObject, NamedObject {
    public Long getId();
    public String getName();
    public void setName(String new_name);
    public boolean isReserved();
    public LocationValue getLocationValue();
}
