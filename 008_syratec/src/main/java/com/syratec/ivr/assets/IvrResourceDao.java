/*
 * Declares the storage operations for IVR resources keyed by numeric id. IvrResourceDaoImpl backs
 * them with custom resources: create returns the new id, and updateByFields changes only the named
 * fields.
 */
package com.syratec.ivr.assets;

import com.syratec.cc.interfaces.IvrResourceException;
import com.syratec.cc.interfaces.IvrResourceFullValue;
import com.syratec.cc.interfaces.IvrResourceLightValue;

import java.util.Collection;
import java.util.Set;

public interface IvrResourceDao {
    void deleteById(long id) throws IvrResourceException;

    long create(IvrResourceFullValue ivrResource) throws IvrResourceException;

    IvrResourceLightValue updateByFields(IvrResourceFullValue value, Set<IvrResourceFullValue.Field> updatedFields) throws IvrResourceException;

    Collection<IvrResourceLightValue> findAll();

    IvrResourceFullValue findById(long id) throws IvrResourceException;

    String getDynamicUrlByResourceId(long id) throws IvrResourceException;
}
