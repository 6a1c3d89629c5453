/*
 * Local EJB view of a farm, with a name, version, state and int type. It also holds a single
 * bdcFarm reference to another farm, with that farm's id, and several raw collections of related
 * farms, domains and clusters.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface FarmLocal extends EJBLocalObject, NamedObject {
    java.lang.Long getId();

    java.lang.String getEntityVersion();

    java.lang.String getName();

    void setName(java.lang.String name);

    java.lang.String getVersion();

    void setVersion(java.lang.String version);

    java.lang.String getState();

    void setState(java.lang.String state);


    int getType();

    void setType(int type);

    /**
     * This is a raw Collection with no declared element type, so callers cast each element.
     */
    java.util.Collection getPdcFarms();

    com.syratec.inf.interfaces.FarmLocal getBdcFarm();

    void setBdcFarm(com.syratec.inf.interfaces.FarmLocal bdcFarm);

    java.lang.Long getBdcFarmId();

    java.util.Collection getDomains();

    java.util.Collection getPdcNvoipDomains();

    java.util.Collection getBdcNvoipDomains();

    java.util.Collection getPdcTextDomains();

    java.util.Collection getBdcTextDomains();

    java.util.Collection getClusters();

}
