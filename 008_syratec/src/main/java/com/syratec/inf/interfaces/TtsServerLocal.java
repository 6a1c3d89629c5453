/*
 * Local EJB component interface for a TTS server entity, giving callers in the same container
 * access to its properties and its data center and provider relationships.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface TtsServerLocal extends EJBLocalObject, NamedObject {
    java.lang.Long getId();

    java.lang.String getName();

    void setName(java.lang.String name);

    /**
     * Id, entity version and proto have getters but no setters here, so they are read-only through
     * this interface.
     */
    java.lang.String getEntityVersion();

    java.lang.String getAddress();

    void setAddress(java.lang.String address);

    java.lang.String getProto();

    java.lang.Integer getMaxTtsCapacity();

    void setMaxTtsCapacity(java.lang.Integer maxTtsCapacity);

    /**
     * This is a primitive int, unlike getMaxTtsCapacity, so its value can never be null.
     */
    int getMaxRecgCapacity();

    void setMaxRecgCapacity(int maxRecgCapacity);

    boolean getMainServerFlag();

    void setMainServerFlag(boolean mainServerFlag);

    java.lang.Boolean getActiveFlag();

    void setActiveFlag(java.lang.Boolean activeFlag);

    com.syratec.inf.interfaces.DataCenterLocal getDataCenter();

    void setDataCenter(DataCenterLocal dataCenter);

    com.syratec.inf.interfaces.ProviderLocal getProvider();

    void setProvider(ProviderLocal provider);

    Collection getProviders();
}
