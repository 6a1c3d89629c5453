/*
 * Local EJB view of a carrier group: read-only id and entity version, settable name and carrier, a
 * CarrierGroupValue snapshot and the raw pstnNetCauses collection.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedObject;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface CarrierGroupLocal extends javax.ejb.EJBLocalObject, NamedObject {

    Long getId();
    String getEntityVersion();

    //name

    public String getName();

    public void setName(String name);

    //carrier

    public CarrierLocal getCarrier();

    public void setCarrier(CarrierLocal carrier);

    //carrierGroupValue
    public CarrierGroupValue getCarrierGroupValue();

    //pstnNetCauses
    public Collection getPstnNetCauses();

}
