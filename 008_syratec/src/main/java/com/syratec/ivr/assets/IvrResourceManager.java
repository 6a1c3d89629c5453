/*
 * Declares the manager-level operations on IVR resources: listing light values, creating, reading
 * the full value, updating a chosen set of fields, removing with a RoledId and resolving a
 * resource's URL.
 */
package com.syratec.ivr.assets;

import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.RoledId;

import java.util.Collection;
import java.util.Set;

public interface IvrResourceManager {
    Collection<IvrResourceLightValue> getIvrResources();

    long createIvrResource(IvrResourceFullValue value) throws IvrResourceException;

    void updateIvrResource(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields) throws IvrResourceException;

    IvrResourceFullValue getIvrResource(long id) throws IvrResourceException;

    void removeIvrResource(long id, RoledId roledId) throws IvrResourceException;

    String getIvrResourceUrl(long id) throws IvrResourceException;
}
