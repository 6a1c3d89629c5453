/*
 * Local EJB view of a limit entry: a named integer value linked to a domain, with an id and entity
 * version that this interface does not let callers set.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DomainWSLimitLocal extends EJBLocalObject, NamedObject {

    Long getId();

    String getEntityVersion();

    @Override
    String getName();

    void setName(String name);


    int getValue();

    void setValue(int value);

    DomainLocal getDomain();

    void setDomain(DomainLocal domain);

    
    
}
