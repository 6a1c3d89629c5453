/*
 * Local EJB view of a carrier: read-only id and entity version, settable name, and a CarrierValue
 * snapshot.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import javax.ejb.EJBLocalObject;

public interface CarrierLocal extends javax.ejb.EJBLocalObject, NamedObject {

    Long getId();
    String getEntityVersion();

    //name

    public String getName();

    public void setName(String name);

    //carrierValue
    public CarrierValue getCarrierValue();

}
