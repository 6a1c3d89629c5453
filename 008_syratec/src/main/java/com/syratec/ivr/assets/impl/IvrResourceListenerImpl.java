/*
 * Keeps the object cache in step with IVR resource changes: updates are written under the
 * IVR_RESOURCE type, and a removal reaches the cache only when a role id is given; otherwise
 * onRemove leaves the cache as it is.
 */
package com.syratec.ivr.assets.impl;

import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.ivr.assets.IvrResourceListener;

public class IvrResourceListenerImpl implements IvrResourceListener {
    private final CCObjectsCacheManager cache;

    public IvrResourceListenerImpl(CCObjectsCacheManager cache) {
        this.cache = cache;
    }

    @Override
    public void onUpdate(IvrResourceLightValue value) {
        cache.update(ObjectType.IVR_RESOURCE, value);
    }

    @Override
    public void onRemove(long id, RoledId roledId) {
        if (roledId != null) {
            cache.remove(ObjectType.IVR_RESOURCE, id, roledId);
        }
    }
}
