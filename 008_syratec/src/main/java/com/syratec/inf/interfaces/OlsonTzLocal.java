/*
 * Local entity view of an OlsonTz record, exposing its id and name.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface OlsonTzLocal extends EJBLocalObject, NamedObject {
    Long getId();
    String getName();
}
