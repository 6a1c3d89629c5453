/*
 * Local handle for one custom resource, in which every getter and setter forwards to the entity
 * returned by getEntity() from the base class. Reads and writes therefore go to that entity object
 * rather than to a copy, and the value-object accessors and getDynamicURL pass their arguments and
 * results through unchanged.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CustomResourceLocal;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.datamodel.entities.customer.CustomResource;
import com.syratec.datamodel.impl.EntityLocalObject;

import javax.ejb.FinderException;

/**
 * The generic arguments are the entity class, the local interface this handle implements and the
 * Long key type.
 */
public class CustomResourceLocalImpl extends EntityLocalObject<CustomResource,CustomResourceLocal,Long> implements CustomResourceLocal {
    @Override
    public Long getId() {
        return getEntity().getId();
    }

    @Override
    public Long getDomainId() {
        return getEntity().getDomainId();
    }

    @Override
    public String getName() {
        return getEntity().getName();
    }

    @Override
    public void setName(String name) {
        getEntity().setName(name);
    }

    @Override
    public long getFlags() {
        return getEntity().getFlags();
    }

    @Override
    public void setFlags(long flags) {
        getEntity().setFlags(flags);
    }

    @Override
    public String getDescription() {
        return getEntity().getDescription();
    }

    @Override
    public void setDescription(String description) {
        getEntity().setDescription(description);
    }

    @Override
    public String getFilename() {
        return getEntity().getFilename();
    }

    @Override
    public void setFilename(String filename) {
        getEntity().setFilename(filename);
    }

    /**
     * The type is exposed here as a plain int, while the home's type finders bind
     * CustomResourceValue.Type by its ordinal.
     */
    @Override
    public int getType() {
        return getEntity().getType();
    }

    @Override
    public void setType(int type) {
        getEntity().setType(type);
    }

    /**
     * Returns the same value-object form that the home's create and update methods accept.
     */
    @Override
    public CustomResourceValue getCustomResourceValue() {
        return getEntity().getCustomResourceValue();
    }

    @Override
    public void setCustomResourceValue(CustomResourceValue value) {
        getEntity().setCustomResourceValue(value);
    }

    /**
     * Both arguments go to the entity unchanged, and any FinderException it throws reaches the
     * caller as is.
     */
    @Override
    public String getDynamicURL(long domainProviderId, String targetDomain) throws FinderException {
        return getEntity().getDynamicURL(domainProviderId, targetDomain);
    }
}
