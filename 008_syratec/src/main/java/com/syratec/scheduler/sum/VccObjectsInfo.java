package com.syratec.scheduler.sum;

import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.util.AbstractCache;
import com.syratec.util.Reference;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

import lombok.NonNull;

import static com.syratec.scheduler.sum.SumUtils.debug;
import static com.syratec.scheduler.sum.SumUtils.error;
import static java.lang.String.format;

/**
 * Class for VCC objects information retrieval. This includes vcc partition DBInfo, partition/domain/domain host
 * ids and names and partition flags.
 */
class VccObjectsInfo
{
    public final DBInfo dbInfo;
    public final long partitionId;
    public final long domainId;
    public final long domainHostId;
    public final String partitionName;
    public final String domainName;
    public final String domainHostName;
    public final long partitionFlags;

    public VccObjectsInfo(@NonNull DBInfo dbInfo,
                          long partitionId, String partitionName,
                          long domainId, String domainName,
                          long domainHostId, String domainHostName,
                          long partitionFlags)
    {
        this.dbInfo = dbInfo;
        this.partitionId = partitionId;
        this.domainId = domainId;
        this.domainHostId = domainHostId;
        this.partitionName = partitionName;
        this.domainName = domainName;
        this.domainHostName = domainHostName;
        this.partitionFlags = partitionFlags;
    }

    @Override
    public String toString()
    {
        return String.format("partition: \"%4$s\"/%1$d, domain: " +
                             "\"%5$s\"/%2$d, domain host: \"%6$s\"/%3$d, dbInfo: %7$s",
                             partitionId, domainId, domainHostId,
                             partitionName, domainName, domainHostName,
                             dbInfo.toLogString());
    }

    private static abstract class AbstractInfoCache
        extends AbstractCache<Long, VccObjectsInfo, Reference<Boolean>>
    {
        /**
         * Reset first so isNew stays false on a cache hit. forceUpdate sets it to true only when
         * the value was loaded.
         */
        @Override
        public VccObjectsInfo lookup(Long key, Reference<Boolean> isNew)
        {
            isNew.set(false);
            return super.lookup(key, isNew);
        }

        @Override
        protected VccObjectsInfo forceUpdate(Long key, Reference<Boolean> aArgument)
        {
            aArgument.set(true);
            // Null is passed on as the argument; the loader getValue never reads it.
            return super.forceUpdate(key, null);
        }

        /**
         * Inserts given pair directly into the cache.
         * This function is needed if we always cache information for both such heterogeneous objects, such
         * as Partition and Domain.
         *
         * @param key partition or domain ID
         * @param value corresponding VccObjectsInfo object
         */
        public void forcePut(Long key, VccObjectsInfo value)
        {
            // writeLock comes from createReadWriteLock, which is the shared rwl for both caches.
            writeLock.lock();
            try
            {
                cache.put(key, value);
            } finally
            {
                writeLock.unlock();
            }
        }

        /**
         * Returns a string representation of the cache (calls toString() of the underlying Map
         *)
         *
         * @return string with dump of the cache contents.
         */
        public String dump()
        {
            return cache.toString();
        }
    }

    public static class VccObjectsInfoCache
    {

        private final HAStatusLocal haStatus;

        /**
         * One lock shared by both caches. It is reentrant, so remove calls inside
         * removeByPartition and removeByDomain can lock again while the outer write lock is held.
         */
        private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
        /**
         * BiMap from domain id => partition id which is permanent (never removed until service restart).
         */
        private final BiMap<Long, Long> domainPartitionBiMap = Maps.synchronizedBiMap(HashBiMap.<Long, Long>create());

        /**
         * Both caches keep the same VccObjectsInfo instance for a partition and its domain.
         * Removal or insertion in one has to be mirrored in the other.
         */
        private final AbstractInfoCache cacheByPartition = new AbstractInfoCache()
        {
            @Override
            protected ReadWriteLock createReadWriteLock()
            {
                return rwl;
            }

            @Override
            protected VccObjectsInfo getValue(Long partitionId, Reference<Boolean> aArgument)
            {
                return getVccObjectsInfo(partitionId, KeyType.PARTITION, haStatus);
            }
        };
        private final AbstractInfoCache cacheByDomain = new AbstractInfoCache()
        {
            @Override
            protected ReadWriteLock createReadWriteLock()
            {
                return rwl;
            }

            @Override
            protected VccObjectsInfo getValue(Long domainId, Reference<Boolean> aArgument)
            {
                return getVccObjectsInfo(domainId, KeyType.DOMAIN, haStatus);
            }
        };

        public VccObjectsInfoCache() throws CreateException
        {
            haStatus = LocalHomes.getHAStatusHome().create();
        }


        /**
         * Removes VccObjectsInfo by partition id from cache.
         * @param partitionId partition's ID which is to remove from cache.
         */
        public void removeByPartition(Long partitionId)
        {
            rwl.writeLock().lock();
            try
            {
                // Removing the domain entry under the same write lock prevents a reader from
                // seeing one cache updated and the other not.
                VccObjectsInfo old = cacheByPartition.remove(partitionId);
                if (old != null)
                {
                    cacheByDomain.remove(old.domainId);
                }
            } finally
            {
                rwl.writeLock().unlock();
            }
        }

        /**
         * Removes VccObjectsInfo by domain id from cache.
         * @param domainId domain's ID which is to remove from cache.
         */
        public void removeByDomain(Long domainId)
        {
            rwl.writeLock().lock();
            try
            {
                VccObjectsInfo old = cacheByDomain.remove(domainId);
                if (old != null)
                {
                    cacheByPartition.remove(old.partitionId);
                }
            } finally
            {
                rwl.writeLock().unlock();
            }
        }

        /**
         * Get VccObjectsInfo by partition id. Returned VccObjectsInfo is stored in the cache.
         * @param partitionId id of a partition to get information from.
         * @return VccObjectsInfo object for the corresponding partition.
         */
        public VccObjectsInfo getInfoByPartition(Long partitionId)
        {
            Reference<Boolean> isNew = new Reference<Boolean>();
            // Both paths that could return null throw, so result is never null. getVccObjectsInfo
            // throws on an unknown id instead.
            VccObjectsInfo result = cacheByPartition.lookup(partitionId, isNew);
            if (result == null)
            {
                throw new IllegalStateException("lookup() returned null");
            }
            if (isNew.get())
            {
                // The pair is only put into the other cache when it was just loaded, which avoids
                // a second database lookup through the other key. The lookup and this put are
                // under separate lock holds, so another thread can interleave between them.
                cacheByDomain.forcePut(result.domainId, result);
            }
            // putIfAbsent keeps the first mapping. A BiMap throws IllegalArgumentException if a
            // different domain already maps to this partition id.
            domainPartitionBiMap.putIfAbsent(result.domainId, result.partitionId);
            return result;
        }

        /**
         * Get VccObjectsInfo by domain id. Returned VccObjectsInfo is stored in the cache.
         * @param domainId id of a domain to get information from.
         * @return VccObjectsInfo object for the corresponding domain.
         */
        public VccObjectsInfo getInfoByDomain(Long domainId)
        {
            Reference<Boolean> isNew = new Reference<Boolean>();
            VccObjectsInfo result = cacheByDomain.lookup(domainId, isNew);
            if (result == null)
            {
                throw new IllegalStateException("lookup() returned null");
            }
            if (isNew.get())
            {
                cacheByPartition.forcePut(result.partitionId, result);
            }
            domainPartitionBiMap.putIfAbsent(result.domainId, result.partitionId);
            return result;
        }

        /**
         * Get corresponding domain id by partition id.
         * @param partitionId id of the partition to get domain id from.
         * @return domain id.
         */
        public long domainIdByPartitionId(Long partitionId)
        {
            // The BiMap is never cleared by removeBy or clearCache, so this can answer from a
            // mapping whose cache entries are gone.
            Long domainId = domainPartitionBiMap.inverse().get(partitionId);
            return domainId != null ? domainId : getInfoByPartition(partitionId).domainId;
        }

        /**
         * Get corresponding partition id by domain id.
         * @param domainId id of the domain to get partition id from.
         * @return partition id.
         */
        public long partitionIdByDomainId(Long domainId)
        {
            Long partitionId = domainPartitionBiMap.get(domainId);
            return partitionId!= null ? partitionId : getInfoByDomain(domainId).partitionId;
        }

        public void clearCache()
        {
            rwl.writeLock().lock();
            try
            {
                cacheByPartition.clearCache();
                cacheByDomain.clearCache();
            } finally
            {
                rwl.writeLock().unlock();
            }
        }

        public String dumpCacheByPartition()
        {
            return cacheByPartition.dump();
        }

        public String dumpCacheByDomain()
        {
            return cacheByDomain.dump();
        }

        public String dumpDomainPartitionMap()
        {
            return domainPartitionBiMap.toString();
        }

        private enum KeyType
        {
            DOMAIN, PARTITION
        }

        /**
         * Returns VccObjectsInfo by partition or domain id (dependent on the specified key type).
         * @param key partition or domain id
         * @param keyType either PARTITION or DOMAIN
         * @param haStatus haStatus for getting vcc object's info structure
         * @return VccObjectsInfo by partition or domain id
         * (dependent on the specified key type) if the information is found in the DB,
         * otherwise either IllegalArgumentException is thrown or EJBException.
         */
        private static VccObjectsInfo getVccObjectsInfo(Long key, KeyType keyType, HAStatusLocal haStatus)
        {
            /** Prefix for exception messages. */
            final String S = "VccObjectsInfo(): ";

            // Null or unknown input throws IllegalArgumentException. Missing database objects
            // throw EJBException, and a FinderException is wrapped as EJBException.
            if (keyType == null)
            {
                throw new IllegalArgumentException(S + "key type is null");
            }
            if (key == null)
            {
                throw new IllegalArgumentException(S + keyType + " id is null");
            }

            try
            {
                final PartitionLocal partLocal;
                final DomainLocal domainLocal;

                switch (keyType)
                {
                    case PARTITION:
                        partLocal = LocalHomes.getPartitionHome(false).findById(key);
                        if (partLocal == null)
                        {
                            throw new EJBException("Unknown partition id " + key);
                        }

                        domainLocal = partLocal.getDomain();
                        break;

                    case DOMAIN:
                        domainLocal = LocalHomes.getDomainHome(false).findById(key);
                        if (domainLocal == null)
                        {
                            throw new EJBException("Unknown domain id " + key);
                        }

                        // Partition and id are checked only on the domain path. On the partition
                        // path partLocal came from findById with key.
                        partLocal = domainLocal.getPartition();
                        if (partLocal == null)
                        {
                            throw new EJBException("Domain id " + key + " has no partition assigned");
                        }
                        if (partLocal.getId() == null)
                        {
                            throw new EJBException("Partition for domain id " + key + " has no id");
                        }
                        break;

                    default:
                        throw new IllegalArgumentException("Unknown key type " + keyType);
                }

                final DomainHostLocal dhLocal = haStatus.getDomainHostForDomain(domainLocal);
                if (dhLocal == null)
                {
                    throw new EJBException(format(S + "domain %1$d has no domain host assigned", domainLocal.getId()));
                }
                final String hostName;
                final HostLocal hLocal = dhLocal.getHost();
                // A domain host without a host falls back to its own stored name, logged as an
                // error, rather than failing.
                if (hLocal != null)
                {
                    hostName = hLocal.getName();
                }
                else
                {
                    // Fall back to the name stored in the domain host itself
                    error(format(S + "domain host %1$d has no host assigned. Using old domain_host.name value.", dhLocal.getId()));
                    hostName = dhLocal.getName();
                }

                final VccObjectsInfo result = new VccObjectsInfo(
                    partLocal.getDBInfo(),
                    partLocal.getId(), partLocal.getName(),
                    domainLocal.getId(), domainLocal.getName(),
                    dhLocal.getId(), hostName,
                    partLocal.getFlags());

                debug("Got new VccObjectsInfo: " + result);

                return result;
            }
            catch (EJBException e)
            {
                error(S + "configuration exception: " + e.toString());
                throw e;
            }
            catch (FinderException e)
            {
                error(S + "exception: " + e.toString());
                throw new EJBException(S + "can't find required object", e);
            }
            catch (RuntimeException e)
            {
                error(S + "exception: " + e.toString());
                throw e;
            }
        }
    }
}
