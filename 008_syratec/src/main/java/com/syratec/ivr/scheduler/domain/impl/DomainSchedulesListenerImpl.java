/*
 * Keeps the shared objects cache in step with schedule changes. An add or update stores the value
 * under the domain schedule type, and a removal drops the given ids of that type.
 * DomainScheduleManagerImpl calls it only after its DAO write succeeds.
 */
package com.syratec.ivr.scheduler.domain.impl;

import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.scheduler.domain.DomainSchedulesListener;

import java.util.Collection;

public class DomainSchedulesListenerImpl implements DomainSchedulesListener {

    private final CCObjectsCacheManager cache;

    public DomainSchedulesListenerImpl(CCObjectsCacheManager cache) {
        this.cache = cache;
    }

    @Override
    public void onUpdate(DomainScheduleValue value) {
        cache.update(ObjectType.IVR_DOMAIN_SCHEDULE, value);
    }

    @Override
    public void onRemove(Collection<Long> ids) {
        cache.remove(ObjectType.IVR_DOMAIN_SCHEDULE, ids, null);
    }

}
