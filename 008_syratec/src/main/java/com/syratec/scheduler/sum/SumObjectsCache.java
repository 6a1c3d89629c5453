/*
 * Keeps one SumObjects per partition id and exposes its schedules manager, task name cache, locks
 * and expiring lists by partition. Entries are built with a shared host id, interaction regulator
 * and AuthHelper. The helper reads auth profiles back through this cache, so it uses each
 * partition's expiring list.
 */
package com.syratec.scheduler.sum;

import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.util.AbstractCache;

import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import javax.ejb.EJBException;

public class SumObjectsCache extends AbstractCache<Long, SumObjects, Void> {

    private final Long hostId;
    private final InteractionRegulator interactionRegulator;
    private final VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache;
    private final AuthHelper authHelper;

    public SumObjectsCache(
            Long hostId,
            InteractionRegulator interactionRegulator,
            VccObjectsInfo.VccObjectsInfoCache vccObjectsInfoCache) {
        this.hostId = hostId;
        this.interactionRegulator = interactionRegulator;
        this.vccObjectsInfoCache = vccObjectsInfoCache;
        this.authHelper = new AuthHelper(id -> getAuthProfiles(id));
    }

    @Override
    protected SumObjects getValue(Long partitionId, Void unused) {
        try {
            vccObjectsInfoCache.domainIdByPartitionId(partitionId);
            return new SumObjects(partitionId, vccObjectsInfoCache,
                    new SchedulesManager(hostId, partitionId, interactionRegulator, authHelper));
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, and checked ones are wrapped in
            // EJBException because getValue declares none.
            throw e;
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    @Override
    public void clearCache() {
        // The cache-wide write lock is held while each entry resets its schedules, task names and
        // partition data, then the auth helper's index is cleared, then the base cache.
        writeLock.lock();
        try {
            for (SumObjects sumObjects : cache.values()) {
                sumObjects.clearEverything();
            }
            authHelper.clearIndex();
            super.clearCache();
        } finally {
            writeLock.unlock();
        }
    }

    public void clearPartitionObjects(Long partitionId) {
        writeLock.lock();
        try {
            // getFromCache is used so that an uncached partition yields null and the call does
            // nothing.
            SumObjects objects = getFromCache(partitionId);
            if (objects != null) {
                objects.clearPartitionObjects();
            }
        } finally {
            writeLock.unlock();
        }
    }

    public SchedulesManager getSchedulesManager(Long partitionId) {
        return lookup(partitionId).schedulesManager;
    }

    public TaskObjectNamesCache getTaskObjectNamesCache(Long partitionId) {
        return lookup(partitionId).taskObjectNamesCache;
    }

    public List<AuthProfileValue> getAuthProfiles(Long partitionId) throws SumObjectsException {
        return lookup(partitionId).getAuthProfiles();
    }

    public List<CRMFieldInfoLight> getCrmFieldInfos(Long partitionId) throws SumObjectsException {
        return lookup(partitionId).getCrmFieldInfos();
    }

    public Set<String> getDispositionNames(Long partitionId) throws SumObjectsException {
        return lookup(partitionId).getDispositionNames();
    }

    /**
     * Returns the partition's own lock pair, which is separate from the cache-wide write lock used
     * in clearCache.
     */
    public Lock readLock(Long partitionId) {
        return lookup(partitionId).readLock;
    }

    public Lock writeLock(Long partitionId) {
        return lookup(partitionId).writeLock;
    }
}
