/*
 * Local EJB view of a cloud auth type, exposing its id and name.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface CloudAuthTypeLocal extends EJBLocalObject, NamedObject {

    Long getId();

    @Override
    String getName();
}
