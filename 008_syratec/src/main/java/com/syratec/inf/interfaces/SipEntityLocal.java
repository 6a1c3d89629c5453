/*
 * Local EJB view of a SIP entity: its id, its version, an editable name, its flag bits and a value
 * snapshot.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipEntityLocal extends EJBLocalObject, NamedObject {
    Long getId();

    String getEntityVersion();

    @Override
    String getName();
    void setName(String name);

    long getFlags();
    void setFlags(long flags);

    SipEntityValue getSipEntityValue();
}
