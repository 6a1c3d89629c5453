/*
 * Keeps one domain's call-center configuration objects in typed in-memory storages and spreads
 * every change to listeners. A full reload runs a fixed list of loaders, and each one clears its
 * storage and refills it, optionally inside a transaction that is retried. Single changes go
 * through the synchronized update and remove methods. These write the storage, localize the
 * objects, publish an admin message, and pass old/new pairs and converted values to the registered
 * messengers. Guava and AsyncCachedValue caches for system users, regular users and domain details
 * are built from a CacheCustomizer, whose executor, ticker, loaders and factories can be replaced.
 */
package com.syratec.cc.spi;

import com.syratec.cc.conf.AsyncCachedValue;
import com.syratec.cc.conf.DispositionManagerImpl;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.disposition.EmailUploadedFileManager;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentGroupUtil;
import com.syratec.cc.interfaces.AutoRuleUtil;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupUtil;
import com.syratec.cc.interfaces.CAVUtil;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileUtil;
import com.syratec.cc.interfaces.ForcedCacheUpdate;
import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptUtil;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.PDCampaignUtil;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDEmailUploadedFileAttributes;
import com.syratec.cc.interfaces.PDEmailUploadedFileValue;
import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeUtil;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialUtil;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.freedom.UpdatedValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.objects.ObjectsCacheManager;
import com.syratec.cc.objects.ObjectsConvertor;
import com.syratec.cc.spi.objectscache.freedom.FreedomObjectMessenger;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.i18n.LocalizationManager;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.DomainDetailsDto;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.RegularUserDetailsDto;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.NotificationException;
import com.syratec.inf.notification.PublishingService;
import com.syratec.inf.notification.messages.AdminMessage;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.messenger.objects.ObjectMessenger;
import com.syratec.sat.SATSpecialPermission;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.scheduler.sum.SumDBUtils;
import com.syratec.util.CastUtils;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.Pair;
import com.syratec.util.PerfUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.ejb.FinderException;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.Value;

import org.apache.commons.lang.ObjectUtils;
import org.jboss.logging.Logger;

/**
 * Extends ObjectsCacheManager with the call-center storages, change notification and per-user and
 * per-domain detail caches. Every update and remove overload is synchronized on the instance, so
 * one write and its notifications finish before the next write starts. The full reload in
 * update(CallCenterService) is not synchronized.
 */
public class CCObjectsCacheManager extends ObjectsCacheManager {
    private static final Logger LOG = Logger.getLogger(CCObjectsCacheManager.class);

    /**
     * System property read on each full reload. Only the exact string "true" turns on
     * transactional loading; "TRUE" or "yes" select the plain executer, and a missing property
     * falls back to the default "true".
     */
    private static final String PROP_ENABLE_TRANSACTIONAL_LOAD = "five9.objectscache.load.transactional";
    private static final String ENABLED_TRANSACTIONAL_LOAD = "true";
    private static final String DEF_ENABLE_TRANSACTIONAL_LOAD = "true";

    /**
     * The key is the fully qualified class name joined with
     * ".skipNotificationForUnchangedObjects". It is read from the config home in LocalHomes, not
     * from system properties.
     */
    private static final String PROP_ENABLE_CACHE_IMPROVEMENT = Joiner.on('.').join(CCObjectsCacheManager.class.getName
            (), "skipNotificationForUnchangedObjects");
    private static final boolean DEF_ENABLE_CACHE_IMPROVEMENT = true;
    /**
     * Minimum gap, in milliseconds, between two reads of the skip-unchanged flag: 60 seconds gives
     * 60000.
     */
    private static final long PROP_ENABLE_CACHE_IMPROVEMENT_REFRESH_PERIOD_MSEC = TimeUnit.SECONDS.toMillis(60L);
    /**
     * Static and shared by all instances. Starting at 0 makes the first call to
     * getCacheImprovementEnabled read the config at once.
     */
    private static long lastImprovementFlagUpdateTime = 0L;
    /**
     * Last value read for the skip-unchanged flag. It stays true until the first read replaces it.
     */
    private static boolean propEnableCacheImprovement = true;

    /**
     * Total attempts TransactionalExecuter makes, not extra retries: with 3 the attempt counter
     * runs 2, 1, 0.
     */
    private static final int TRANSACTION_RETRIES = 3;
    private final PublishingService publisher;
    private final LocalizationManager localizationManager;
    /**
     * These receive the raw old/new pairs of every update and remove, with no type filter and no
     * change check.
     */
    private final Collection<FreedomObjectMessenger<?>> freedomObjectMessengers;
    @SuppressWarnings("serial")
    private final Collection<Pair<? extends ObjectMessenger, ? extends ObjectsConvertor>> objectMessengers;
    /**
     * Built with a reference to this manager and handed out through getEventBusSubscriber for
     * registration elsewhere.
     */
    private final Object eventBusSubscriber;
    /**
     * Decides whether an AdminMessage is published for a notified type. Every type except
     * CLASSIC_CONNECTOR yields true, so classic connector changes reach only the freedom and
     * object messengers.
     */
    private static final Function<ObjectType, Boolean> adminSupportedTypes = type -> {
        if (type != ObjectType.CLASSIC_CONNECTOR) {
            return true;

        }
        return false;
    };
    /**
     * Shared by the regular-user cache's async reloads and the domain-details cache. It is shut
     * down in shutdown().
     */
    private final ExecutorService cacheReloadExecutor;
    /**
     * May be the same instance across several managers, because createSystemUserCache stores it in
     * a static map.
     */
    private final LoadingCache<Long, SystemUserCachedDetails> systemUserCache;
    private final LoadingCache<Long, RegularUserCachedDetails> regularUserDetailsCache;
    private final AsyncCachedValue<DomainDetailsDto> domainDetailsCache;

    /**
     * Production constructor. It uses the default CacheCustomizer, so the caches get a cached
     * thread pool, the system ticker and the database-backed loaders.
     */
    public CCObjectsCacheManager(CallCenterService ccs, PublishingService publisher,
            LocalizationManager localizationManager, Collection<FreedomObjectMessenger<?>> freedomObjectMessengers,
            Pair<? extends ObjectMessenger, ? extends ObjectsConvertor>... objectMessengers) {
        this(new CacheCustomizer(), ccs, publisher, localizationManager, freedomObjectMessengers, objectMessengers);
    }

    /**
     * The executor must be created before the regular-user and domain-details caches, because both
     * receive it. The system-user cache takes no executor.
     */
    @VisibleForTesting
    CCObjectsCacheManager(CacheCustomizer cacheCustomizer, CallCenterService ccs, PublishingService publisher,
            LocalizationManager localizationManager, Collection<FreedomObjectMessenger<?>> freedomObjectMessengers,
            Pair<? extends ObjectMessenger, ? extends ObjectsConvertor>... objectMessengers) {
        super(new CCObjectsCache());
        this.publisher = publisher;
        this.localizationManager = localizationManager;
        this.freedomObjectMessengers = freedomObjectMessengers;
        // A null varargs array becomes an empty list. Otherwise Arrays.asList gives a fixed-size
        // list backed by the passed array.
        this.objectMessengers =
                objectMessengers == null ? Collections.emptyList() : Arrays.asList(objectMessengers);
        this.eventBusSubscriber = new CCObjectsCacheManagerEventBusSubscriber(this);
        cacheReloadExecutor = cacheCustomizer.createCacheReloadExecutor();
        systemUserCache = createSystemUserCache(cacheCustomizer.getUserMainLoader(),
                cacheCustomizer.getSystemUserCacheFactory(), cacheCustomizer.getTicker());
        regularUserDetailsCache = createRegularUserCache(cacheCustomizer.getUserMainLoader(),
                cacheCustomizer.getRegularUserCacheFactory(), cacheCustomizer.getTicker(), cacheReloadExecutor);
        domainDetailsCache = createDomainDetailsCache(ccs, cacheCustomizer.getDomainDetailsLoader(),
                cacheCustomizer.getDomainDetailsCacheFactory(), cacheCustomizer.getTicker(), cacheReloadExecutor);
    }

    /**
     * The cast holds because the constructor hands a CCObjectsCache to the superclass.
     */
    @Override
    public CCObjectsCache getCache() {
        return (CCObjectsCache) super.getCache();
    }

    public ObjectStorage<? extends NamedIdObject<Long>> getStorage(ObjectType type) {
        return getCache().getStorage(type);
    }

    public Object getEventBusSubscriber() {
        return eventBusSubscriber;
    }

    /**
     * Full reload of every storage, one loader at a time, in the order of createLoaders. Storages
     * are found through the cache of ccs's objects manager, while the summary log counts objects
     * through this manager's own getCache(). A loader that throws stops the loop, and the later
     * storages are not reloaded.
     */
    public void update(final CallCenterService ccs) {
        LOG.info("Updating objects cache");

        long totalLoadStartTime = System.currentTimeMillis();

        // Read on every call, so changing the property affects the next reload without a restart.
        boolean transactionalLoad = ENABLED_TRANSACTIONAL_LOAD
                .equals(System.getProperty(PROP_ENABLE_TRANSACTIONAL_LOAD, DEF_ENABLE_TRANSACTIONAL_LOAD));
        LOG.info("use transactional load: " + transactionalLoad);

        Executer executer = transactionalLoad ? new TransactionalExecuter() : new SimpleExecuter();

        // A LinkedHashMap keeps the log lines in loader order.
        Map<ObjectType, Long> objectsLoadTime = new LinkedHashMap<>();

        for (Loader<?> loader : createLoaders()) {
            long objectLoadStartTime = System.currentTimeMillis();

            ObjectType objectType = loader.getStorage(ccs.getObjectsManager().getCache()).getObjectType();
            PerfUtils.startSimple(objectType.toString());
            load(ccs, executer, loader);
            objectsLoadTime.put(objectType, System.currentTimeMillis() - objectLoadStartTime);
        }

        if (LOG.isInfoEnabled()) {
            for (Map.Entry<ObjectType, Long> entry : objectsLoadTime.entrySet()) {
                long loadTime = entry.getValue();
                ObjectType objectType = entry.getKey();
                int size = getCache().getStorage(objectType).size();
                // Integer division gives whole milliseconds per object: 250 ms for 1000 objects
                // logs 0, and an empty storage logs 0 instead of dividing by zero.
                LOG.info(String.format("Loaded %1$d %2$s(s) in %3$d msec (%4$d msec per object)", size, objectType,
                        loadTime, size == 0 ? 0L : loadTime / size));
            }
            long totalLoadTime = System.currentTimeMillis() - totalLoadStartTime;
            // Whole seconds, rounded down: a 1999 ms reload logs "1 second(s)".
            LOG.info("Objects cache updated in " + (totalLoadTime / 1000) + " second(s)");
        }
    }

    /**
     * Returns the skip-unchanged flag, reading the config at most once per refresh window.
     * Example: after a read at t=0, a call at t=59000 returns the stored value, and one at t=60001
     * reads again. The test is strictly greater, so at exactly t=60000 no read happens. update
     * calls this once per converted object, so a long batch can see the flag change partway
     * through.
     */
    private static boolean getCacheImprovementEnabled() {
        if (System
                .currentTimeMillis() - lastImprovementFlagUpdateTime > PROP_ENABLE_CACHE_IMPROVEMENT_REFRESH_PERIOD_MSEC) {
            propEnableCacheImprovement = LocalHomes.getVccConfigHome(false)
                    .getBooleanValue(PROP_ENABLE_CACHE_IMPROVEMENT, DEF_ENABLE_CACHE_IMPROVEMENT);
            lastImprovementFlagUpdateTime = System.currentTimeMillis();
            LOG.info("getCacheImprovementEnabled: flag refreshed, new value: " + propEnableCacheImprovement);
        }
        return propEnableCacheImprovement;
    }


    /**
     * Convenience form where the stored type and objects are also the ones notified.
     */
    public synchronized <T extends NamedIdObject<Long>> void update(final ObjectType type,
            final Collection<T> objects) {
        update(type, objects, type, objects);
    }

    /**
     * Stores objects under type and notifies listeners. The admin message uses typeToNotify and
     * objectsToNotify, while localization, freedom messengers and object messengers use type and
     * objects, so the two can differ. Old versions are read from storage before objectUpdate
     * writes the new ones. Doing it the other way round would make the lookups return the new
     * objects.
     */
    public synchronized <T extends NamedIdObject<Long>> void update(
            final ObjectType type,
            final Collection<T> objects,
            ObjectType typeToNotify,
            Collection<T> objectsToNotify) {
        LOG.debug("update: " + type.toString() + " (" + objects.size() + ")");
        // Maps each incoming object to the version stored before it. Objects with no stored
        // version are left out, so localization gets only the replaced objects. The map's keys
        // rely on the objects' own equals and hashCode.
        Map<NamedIdObject<Long>, NamedIdObject<Long>> objectsMap = new HashMap<>(objects.size());

        objects.forEach((object) -> {
            NamedIdObject<Long> oldObject = getStorage(type).findById(object.getId());
            if (oldObject != null) {
                objectsMap.put(object, oldObject);
            }
        });

        // The map returned here is read by id as the old version of each object. It is what pairs
        // old with new for the freedom messengers and the unchanged check below.
        final Map<Long, T> oldObjects = objectUpdate(type, objects);
        localizationManager.localizeConfigObjects(type, objectsMap);

        // The admin message gets its own ArrayList copy of objectsToNotify, not the caller's
        // collection.
        final ArrayList<T> serializableObjects = new ArrayList<>(objectsToNotify);
        if (adminSupportedTypes.apply(typeToNotify)) {
            publisher.publishMessage(
                    new AdminMessage(2, typeToNotify, serializableObjects));
        }

        Collection<UpdatedValue<T>> updatedObjects = new ArrayList<>();
        // Newly created objects have no entry in oldObjects, so their UpdatedValue carries a null
        // old value.
        objects.forEach(newobj -> updatedObjects.add(UpdatedValue.create(oldObjects.get(newobj.getId()), newobj)));
        freedomObjectMessengers.forEach(m -> m.objectUpdated(type, updatedObjects));

        for (Pair<? extends ObjectMessenger, ? extends ObjectsConvertor> messenger : objectMessengers) {
            // The convertor decides per stored type whether this messenger hears about it.
            if (messenger.second.typeSupported(type)) {

                final ArrayList<Object> convertedObjects = new ArrayList<>(objects.size());

                for (T object : objects) {
                    try {
                        Object convertedObject = messenger.second.convertValue(type, object);

                        // Skips objects whose converted form did not change. This happens only
                        // when the flag is on and the converted class lacks ForcedCacheUpdate.
                        // Because the converted forms are compared, a change to a field the
                        // convertor drops is not sent. A new object has a null old form and so
                        // always counts as changed.
                        if (getCacheImprovementEnabled() && !(convertedObject.getClass()
                                .isAnnotationPresent(ForcedCacheUpdate.class))) {

                            T oldObject = oldObjects.get(object.getId());
                            // The old version goes through the same convertor so both sides of the
                            // comparison have the same shape. If converting it throws
                            // NotificationException, the new object is dropped too.
                            Object convertedOldObject = oldObject == null ? null
                                    : messenger.second.convertValue(type, oldObject);
                            if (!ObjectUtils.equals(convertedOldObject, convertedObject)) {
                                convertedObjects.add(convertedObject);
                            } else {
                                LOG.debug("update skipped for " + convertedObject);
                            }
                        } else {
                            convertedObjects.add(convertedObject);
                        }
                    } catch (NotificationException e) {
                        // objects that fail to convert are not sent
                    }
                }

                // No call is made when every object was skipped or failed to convert. The domain
                // id comes from the publisher.
                if (convertedObjects.size() > 0) {
                    messenger.first.objectUpdated(publisher.getDomainId(), type, convertedObjects);
                }

            }
        }
    }

    /**
     * Single-object form that wraps both objects in singletons and uses the collection update.
     */
    public synchronized void update(
            final ObjectType type,
            final NamedIdObject<Long> object,
            ObjectType typeToNotify,
            NamedIdObject<Long> objectToNotify) {
        update(type, Collections.singleton(object), typeToNotify, Collections.singleton(objectToNotify));
    }

    public synchronized void update(
            final ObjectType type,
            final NamedIdObject<Long> object) {
        update(type, object, type, object);
    }

    /**
     * Convenience form where the removed ids are also the ones notified.
     */
    public synchronized void remove(final ObjectType type, final Collection<Long> ids, final RoledId user) {
        remove(type, ids, user, type, ids);
    }

    /**
     * Removes ids from the type's storage and notifies listeners. The objects are fetched before
     * objectRemove so localization still gets what was removed. Freedom messengers get an
     * UpdatedValue with a null new value only for ids that had a stored object. Unknown ids are
     * dropped from that list, but they still reach the admin message and the object messengers.
     */
    public synchronized <T extends NamedIdObject<Long>> void remove(
            final ObjectType type,
            final Collection<Long> ids,
            final RoledId user,
            ObjectType typeToNotify,
            Collection<Long> idsToNotify) {

        Collection<? extends NamedIdObject<Long>> objects = getStorage(type).findByIds(ids);
        final Map<Long, T> oldObjects = objectRemove(type, ids, user);
        localizationManager.onObjectsRemove(type, objects);

        Collection<UpdatedValue<T>> updatedObjects = ids
                .stream()
                .map(id -> oldObjects.get(id))
                .filter(Objects::nonNull)
                .map(v -> UpdatedValue.create(v, null))
                .collect(Collectors.toList());
        freedomObjectMessengers.forEach(m -> m.objectUpdated(type, updatedObjects));

        // A HashSet drops duplicate ids: [5, 5, 7] becomes {5, 7}. Both the admin message and the
        // object messengers get this set built from idsToNotify.
        final Set<Long> serializableIds = new HashSet<>(idsToNotify);

        if (adminSupportedTypes.apply(typeToNotify)) {
            publisher.publishMessage(new AdminMessage(3, typeToNotify, serializableIds, user));
        }

        // Unlike update, removals skip conversion and change checks. Every messenger whose
        // convertor supports the type gets the whole id set.
        objectMessengers.stream()
                .filter(m -> m.second.typeSupported(type))
                .forEach(m -> m.first.objectRemoved(publisher.getDomainId(), type, serializableIds));
    }

    /**
     * Single-id form where the removed id is also the one notified.
     */
    public synchronized void remove(final ObjectType type, final Long id, final RoledId user) {
        remove(type, id, user, type, id);
    }

    /**
     * Wraps both ids in singletons and uses the collection remove.
     */
    public synchronized void remove(final ObjectType type, final Long id, final RoledId user, ObjectType typeToNotify, Long idToNotify) {
        remove(type, Collections.singleton(id), user, typeToNotify, Collections.singleton(idToNotify));
    }

    /**
     * Builds fresh loader instances on each call. The list order is the order in which update(ccs)
     * reloads and logs the storages.
     */
    private static Collection<Loader<?>> createLoaders() {
        Collection<Loader<?>> loaders = new ArrayList<>();
        loaders.add(createDispositionsLoader());
        loaders.add(createCAVGroupsLoader());
        loaders.add(createCAVsLoader());
        loaders.add(createIvrScriptsLoader());
        loaders.add(createConnectorsLoader());
        loaders.add(createClassicConnectorsLoader());
        loaders.add(createListsLoader());
        loaders.add(createPromptsLoader());
        loaders.add(createProfilesLoader());
        loaders.add(createSpeedDialsLoader());
        loaders.add(createCampaignsLoader());
        loaders.add(createAgentGroupsLoader());
        loaders.add(createSkillsLoader());
        loaders.add(createUsersLoader());
        loaders.add(createUserProfilesLoader());
        loaders.add(createSumSchedulesLoader());
        loaders.add(createReasonCodesLoader());
        loaders.add(createAutoRulesLoader());
        loaders.add(createEmailUploadedLoader());
        loaders.add(createCRMFieldsInfoLoader());
        loaders.add(createIvrScriptIconsLoader());
        loaders.add(createOwnershipsLoader());
        loaders.add(createAuthProfileLoader());
        loaders.add(createIvrResourcesLoader());
        loaders.add(createDomainSchedulesLoader());
        return loaders;
    }

    /**
     * The CAV group values are copied into a new ArrayList before being returned.
     */
    private static Loader<?> createCAVGroupsLoader() {
        return new Loader<CAVGroupFullValue>() {
            @Override
            public Collection<CAVGroupFullValue> getValues(CallCenterService ccs) {
                Collection<CAVGroupFullValue> res = new ArrayList<>();
                res.addAll(CAVGroupUtil.getLocalHome(ccs.getPartitionId())
                        .findFullValuesByDomainId(ccs.getDomainId()));
                return res;
            }

            @Override
            public ObjectStorage<CAVGroupFullValue> getStorage(CCObjectsCache cache) {
                return cache.getCavGroups();
            }
        };
    }

    /**
     * The loaded CAV values go through the disposition manager's dbIdToSystem before being stored.
     */
    private static Loader<?> createCAVsLoader() {
        return new Loader<CAVFullValue>() {
            @Override
            public Collection<CAVFullValue> getValues(CallCenterService ccs) {
                Collection<CAVFullValue> res = new ArrayList<>();
                res.addAll(CAVUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId()));
                ccs.getConfigManager().getDispositionManager().dbIdToSystem(res);
                return res;
            }

            @Override
            public ObjectStorage<CAVFullValue> getStorage(CCObjectsCache cache) {
                return cache.getCavs();
            }
        };
    }

    /**
     * Reads the domain's IVR scripts from the partition's home.
     */
    private static Loader<?> createIvrScriptsLoader() {
        return new Loader<IvrScriptValue>() {
            @Override
            public Collection<IvrScriptValue> getValues(CallCenterService ccs) {
                return IvrScriptUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<IvrScriptValue> getStorage(CCObjectsCache cache) {
                return cache.getIvrScripts();
            }
        };
    }

    /**
     * Ownerships come from the object ownership manager of ccs, not straight from a database home.
     */
    private static Loader<?> createOwnershipsLoader() {
        return new Loader<ObjectOwnershipValue>() {
            @Override
            public Collection<ObjectOwnershipValue> getValues(CallCenterService ccs) {
                return ccs.getObjectOwnershipManager().getOwnerships();
            }

            @Override
            public ObjectStorage<ObjectOwnershipValue> getStorage(CCObjectsCache cache) {
                return cache.getOwnerships();
            }
        };
    }

    /**
     * Uses a named loader class because its values are built from DAO entities.
     */
    private static Loader<?> createIvrScriptIconsLoader() {
        return new IvrScriptIconValueLoader();
    }

    private static Loader<?> createAuthProfileLoader() {
        return new AuthProfileValueLoader();
    }

    /**
     * Light connectors and classic connectors go into separate storages. Only the classic type is
     * excluded from admin messages.
     */
    private static Loader<?> createConnectorsLoader() {
        return new Loader<ConnectorLightValue>() {
            @Override
            public Collection<ConnectorLightValue> getValues(CallCenterService ccs) {
                return ccs.getConnectors().getLightConnectors();
            }

            @Override
            public ObjectStorage<ConnectorLightValue> getStorage(CCObjectsCache cache) {
                return cache.getConnectors();
            }
        };
    }

    private static Loader<?> createClassicConnectorsLoader() {
        return new Loader<ConnectorValue>() {
            @Override
            public Collection<ConnectorValue> getValues(CallCenterService ccs) {
                return ccs.getConnectors().getClassicConnectors();
            }

            @Override
            public ObjectStorage<ConnectorValue> getStorage(CCObjectsCache cache) {
                return cache.getClassicConnectors();
            }
        };
    }

    /**
     * One storage holds both kinds: system dispositions are added first, then the domain's own
     * dispositions.
     */
    private static Loader<?> createDispositionsLoader() {
        return new Loader<PDDispositionFullValue>() {
            @Override
            public Collection<PDDispositionFullValue> getValues(CallCenterService ccs) {
                DispositionManagerImpl manager = ccs.getConfigManager().getDispositionManager();
                Collection<PDDispositionFullValue> dispositions = new ArrayList<>();
                dispositions.addAll(manager.getSystemDispositionsFullValue());
                dispositions.addAll(manager.getDispositionsFullValue());
                return dispositions;
            }

            @Override
            public ObjectStorage<PDDispositionFullValue> getStorage(CCObjectsCache cache) {
                return cache.getDispositions();
            }
        };
    }

    /**
     * Reads the domain's lists from the partition's home.
     */
    private static Loader<?> createListsLoader() {
        return new Loader<PDListValue>() {
            @Override
            public Collection<PDListValue> getValues(CallCenterService ccs) {
                return PDListUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<PDListValue> getStorage(CCObjectsCache cache) {
                return cache.getLists();
            }
        };
    }

    /**
     * Loads the domain's prompts together with the system prompts in a single query.
     */
    private static Loader<?> createPromptsLoader() {
        return new Loader<PromptValue>() {
            @Override
            public Collection<PromptValue> getValues(CallCenterService ccs) {
                return PromptUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainIdOrSystemPrompts(ccs
                        .getDomainId());
            }

            @Override
            public ObjectStorage<PromptValue> getStorage(CCObjectsCache cache) {
                return cache.getPrompts();
            }
        };
    }

    /**
     * Reads the domain's dial profiles from the partition's home.
     */
    private static Loader<?> createProfilesLoader() {
        return new Loader<DialProfileFullValue>() {
            @Override
            public Collection<DialProfileFullValue> getValues(CallCenterService ccs) {
                return DialProfileUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<DialProfileFullValue> getStorage(CCObjectsCache cache) {
                return cache.getProfiles();
            }
        };
    }

    /**
     * Speed dials are stored as adapters, not as plain values.
     */
    private static Loader<?> createSpeedDialsLoader() {
        return new Loader<SpeedDialAdapter>() {
            @Override
            public Collection<SpeedDialAdapter> getValues(CallCenterService ccs) {
                return SpeedDialUtil.getLocalHome(ccs.getPartitionId()).findAdaptersByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<SpeedDialAdapter> getStorage(CCObjectsCache cache) {
                return cache.getSpeedDials();
            }
        };
    }

    /**
     * Reads the domain's campaigns from the partition's home.
     */
    private static Loader<?> createCampaignsLoader() {
        return new Loader<PDCampaignValue>() {
            @Override
            public Collection<PDCampaignValue> getValues(CallCenterService ccs) {
                return PDCampaignUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<PDCampaignValue> getStorage(CCObjectsCache cache) {
                return cache.getCampaigns();
            }
        };
    }

    /**
     * Reads the domain's agent groups from the partition's home.
     */
    private static Loader<?> createAgentGroupsLoader() {
        return new Loader<AgentGroupFullValue>() {
            @Override
            public Collection<AgentGroupFullValue> getValues(CallCenterService ccs) {
                return AgentGroupUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<AgentGroupFullValue> getStorage(CCObjectsCache cache) {
                return cache.getAgentGroups();
            }
        };
    }

    /**
     * Skills come from the user-group home, as full values.
     */
    private static Loader<?> createSkillsLoader() {
        return new Loader<UserGroupFullValue>() {
            @Override
            public Collection<UserGroupFullValue> getValues(CallCenterService ccs) {
                return CustomerLocalHomes.getUserGroupHome(ccs.getPartitionId())
                        .findFullValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<UserGroupFullValue> getStorage(CCObjectsCache cache) {
                return cache.getSkills();
            }
        };
    }

    /**
     * Reads the domain's users from the partition's user home.
     */
    private static Loader<?> createUsersLoader() {
        return new Loader<UserValue>() {
            @Override
            public Collection<UserValue> getValues(CallCenterService ccs) {
                return CustomerLocalHomes.getUserHome(ccs.getPartitionId()).getValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<UserValue> getStorage(CCObjectsCache cache) {
                return cache.getUsers();
            }
        };
    }

    /**
     * Reads the domain's user profiles from the partition's home.
     */
    private static Loader<?> createUserProfilesLoader() {
        return new Loader<UserProfileFullValue>() {
            @Override
            public Collection<UserProfileFullValue> getValues(CallCenterService ccs) {
                return CustomerLocalHomes.getUserProfileHome(ccs.getPartitionId())
                        .findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<UserProfileFullValue> getStorage(CCObjectsCache cache) {
                return cache.getUserProfiles();
            }
        };
    }

    /**
     * These schedules are read per partition, not per domain. The partition id is boxed into a
     * Long for the call.
     */
    private static Loader<?> createSumSchedulesLoader() {
        return new Loader<SumAppClasses.SumSchedule>() {
            @Override
            public Collection<SumAppClasses.SumSchedule> getValues(CallCenterService ccs) {
                return SumDBUtils.instance().getPartitionSchedules(Long.valueOf(ccs.getPartitionId()));
            }

            @Override
            public ObjectStorage<SumAppClasses.SumSchedule> getStorage(CCObjectsCache cache) {
                return cache.getSumSchedules();
            }
        };
    }

    /**
     * Reads the domain's reason codes from the partition's home.
     */
    private static Loader<?> createReasonCodesLoader() {
        return new Loader<ReasonCodeLightValue>() {
            @Override
            public Collection<ReasonCodeLightValue> getValues(CallCenterService ccs) {
                return ReasonCodeUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<ReasonCodeLightValue> getStorage(CCObjectsCache cache) {
                return cache.getReasonCodes();
            }
        };
    }

    /**
     * Reads the domain's auto rules from the partition's home.
     */
    private static Loader<?> createAutoRulesLoader() {
        return new Loader<AutoRuleValue>() {
            @Override
            public Collection<AutoRuleValue> getValues(CallCenterService ccs) {
                return AutoRuleUtil.getLocalHome(ccs.getPartitionId()).findValuesByDomainId(ccs.getDomainId());
            }

            @Override
            public ObjectStorage<AutoRuleValue> getStorage(CCObjectsCache cache) {
                return cache.getAutoRules();
            }
        };
    }

    /**
     * One storage holds both uploaded-file types: attachments are added first, then templates.
     */
    private static Loader<?> createEmailUploadedLoader() {
        return new Loader<PDEmailUploadedFileValue>() {
            @Override
            public Collection<PDEmailUploadedFileValue> getValues(CallCenterService ccs) {
                EmailUploadedFileManager manager = ccs.getConfigManager().getEmailUploadedFileManager();
                ArrayList<PDEmailUploadedFileValue> files = new ArrayList<>();
                files.addAll(manager.getEmailUploadedFiles(PDEmailUploadedFileAttributes.Type.ATTACHMENT));
                files.addAll(manager.getEmailUploadedFiles(PDEmailUploadedFileAttributes.Type.TEMPLATE));
                return files;
            }

            @Override
            public ObjectStorage<PDEmailUploadedFileValue> getStorage(CCObjectsCache cache) {
                return cache.getEmailUploadedFiles();
            }
        };
    }

    /**
     * CRM field info comes from the CRM manager of ccs.
     */
    private static Loader<?> createCRMFieldsInfoLoader() {
        return new Loader<CRMFieldInfoLight>() {
            @Override
            public Collection<CRMFieldInfoLight> getValues(CallCenterService ccs) {
                return ccs.getCRMManager().getCRMStructureExtLight();
            }

            @Override
            public ObjectStorage<CRMFieldInfoLight> getStorage(CCObjectsCache cache) {
                return cache.getCRMFields();
            }
        };
    }

    /**
     * IVR resources come from the IVR resource manager of ccs.
     */
    private static Loader<?> createIvrResourcesLoader() {
        return new IvrResourceLightValueLoader();
    }

    /**
     * Domain schedules come from the domain schedule manager of ccs.
     */
    private static Loader<?> createDomainSchedulesLoader() {
        return new DomainScheduleValueLoader();
    }

    /**
     * Clear, fetch and store run together inside the executer. With the transactional executer, a
     * retry repeats all three and starts again from an empty storage, so a failed attempt leaves
     * no partial values behind. If getValues throws, the storage stays cleared.
     */
    @VisibleForTesting
    <TValue extends NamedIdObject<Long>> void load(final CallCenterService ccs, final Executer executer,
            final Loader<TValue> loader) {
        final ObjectStorage<TValue> storage = loader.getStorage(ccs.getObjectsManager().getCache());
        if (LOG.isDebugEnabled()) {
            LOG.debug("Loading " + storage.getObjectType());
        }

        executer.execute(() -> {
            storage.clear();
            final Collection<TValue> values = loader.getValues(ccs);
            storage.update(values, false);
        });

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Got %1$d %2$s(s)", storage.size(), storage.getObjectType()));
        }
    }

    /**
     * Stops the reload executor, which then takes no new reload tasks. Tasks already submitted
     * still run.
     */
    public void shutdown() {
        LOG.info("shutdown initiated");
        cacheReloadExecutor.shutdown();
        LOG.info("shutdown complete");
    }

    public SystemUserCachedDetails getSystemUserDetails(@NonNull Long userId) {
        try {
            return systemUserCache.get(userId);
        } catch (ExecutionException e) {
            throw new RuntimeException("Failed to load system user. [userId=" + userId + "]", e);
        }
    }

    /**
     * Factory seam for building the user caches from size, timing, ticker and loader.
     */
    interface LoadingCacheFactory<K, V> {

        LoadingCache<K, V> createCache(
                long maxSize, Duration refreshAfterWrite, Duration expireAfterAccess, Ticker ticker,
                CacheLoader<K, V> loaderFunc);
    }

    /**
     * Loads the user with the given id and returns what the mapper builds from it.
     */
    interface UserMainLoader<T> {

        T loadUser(Long userId, Function<UserMainLocal, T> userMapper);
    }

    /**
     * The static map is keyed by TRUE only, so the first manager to run this decides the loader,
     * factory and ticker. Every later manager in the process gets that same cache, and its own
     * arguments are ignored.
     */
    private static LoadingCache<Long, SystemUserCachedDetails> createSystemUserCache(
            UserMainLoader<SystemUserCachedDetails> systemUserLoader,
            LoadingCacheFactory<Long, SystemUserCachedDetails> cacheFactory,
            Ticker ticker) {
        return SYSTEM_USER_CACHE_FACTORY
                .computeIfAbsent(Boolean.TRUE, ignored -> computeSystemUserCache(systemUserLoader, cacheFactory, ticker));
    }

    /**
     * Sizes and timings come from system properties named with the class name plus
     * ".systemUserCache.", with defaults of 1000 entries, a 10-minute refresh and a 30-minute
     * access expiry. This loader is not wrapped with asyncReloading, so Guava's default reload
     * calls load on the thread that triggers the refresh.
     */
    private static LoadingCache<Long, SystemUserCachedDetails> computeSystemUserCache(
            UserMainLoader<SystemUserCachedDetails> userMainLoader,
            LoadingCacheFactory<Long, SystemUserCachedDetails> cacheFactory,
            Ticker ticker) {
        final String cachePropertyPrefix = MANAGER_PROPERTY_PREFIX + ".systemUserCache.";

        Long maximumSize = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "maximumSize",
                1000L);

        Long refreshAfterWriteMins = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "refreshAfterWriteMins",
                10L);

        Long expireAfterAccessMins = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "expireAfterAccessMins",
                30L);

        LOG.debug(String.format("computeSystemUserCache [maximumSize=%d, refreshAfterWriteMins=%d, "
                + "expireAfterAccessMins=%d]", maximumSize, refreshAfterWriteMins, expireAfterAccessMins));

        return cacheFactory
                .createCache(maximumSize, Duration.ofMinutes(refreshAfterWriteMins), Duration
                        .ofMinutes(expireAfterAccessMins), ticker, new CacheLoader<Long, SystemUserCachedDetails>() {
                    @Override
                    public SystemUserCachedDetails load(
                            @NonNull Long userId) throws Exception {
                        LOG.debug(String.format("Load system user from DB. [userId=%s]", userId));
                        // Roles always include "DomainAdmin" plus the user's own roles. Null roles
                        // or null special permissions become empty sets. ImmutableSet keeps one
                        // copy, so a user who already has "DomainAdmin" lists it once.
                        return userMainLoader.loadUser(userId,
                                userMain -> SystemUserCachedDetails
                                        .builder()
                                        .userId(userId)
                                        .userName(userMain.getName())
                                        .passwordHash(userMain.getPasswordHash())
                                        .roles(ImmutableSet
                                                .<String>builder()
                                                .add("DomainAdmin")
                                                .addAll(MoreObjects
                                                        .firstNonNull(
                                                                CastUtils.cast(userMain.getUserRoles()),
                                                                ImmutableSet.of()))
                                                .build())
                                        .specialPermissions(MoreObjects
                                                .firstNonNull(userMain.getSatSpecialPermissionsSet(),
                                                        ImmutableSet.of()))
                                        .build());
                    }
                });
    }

    /**
     * Same lookup and wrapping as getSystemUserDetails, for the regular-user cache.
     */
    public RegularUserCachedDetails getRegularUserDetails(@NonNull Long userId) {
        try {
            return regularUserDetailsCache.get(userId);
        } catch (ExecutionException e) {
            throw new RuntimeException("Failed to load regular user. [userId=" + userId + "]", e);
        }
    }

    /**
     * Uses the ".regularUserCache." prefix, with defaults of 5000 entries, a 10-minute refresh and
     * a 30-minute access expiry. Example: an entry written at t=0 and read at t=11 minutes returns
     * the old value and starts a reload on reloadExecutor. An entry untouched for 30 minutes is
     * evicted, and the next get loads it again while the caller waits.
     */
    private static LoadingCache<Long, RegularUserCachedDetails> createRegularUserCache(
            UserMainLoader<RegularUserCachedDetails> userMainLoader,
            LoadingCacheFactory<Long, RegularUserCachedDetails> cacheFactory,
            Ticker ticker, ExecutorService reloadExecutor) {
        final String cachePropertyPrefix = MANAGER_PROPERTY_PREFIX + ".regularUserCache.";

        Long maximumSize = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "maximumSize",
                5000L);

        Long refreshAfterWriteMins = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "refreshAfterWriteMins",
                10L);

        Long expireAfterAccessMins = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "expireAfterAccessMins",
                30L);

        LOG.debug(String.format("createRegularUserCache [maximumSize=%d, refreshAfterWriteMins=%d, "
                + "expireAfterAccessMins=%d]", maximumSize, refreshAfterWriteMins, expireAfterAccessMins));

        CacheLoader<Long, RegularUserCachedDetails> loaderFunc = CacheLoader.asyncReloading(
                CacheLoader.from(userId -> loadRegularUser(userId, userMainLoader)), reloadExecutor);

        return cacheFactory
                .createCache(maximumSize, Duration.ofMinutes(refreshAfterWriteMins),
                        Duration.ofMinutes(expireAfterAccessMins), ticker, loaderFunc);
    }

    /**
     * Unlike system users, no "DomainAdmin" role is added. Permissions are the user's flags turned
     * into a BitSet by RegularUserDetailsDto.flagsToBitset.
     */
    private static RegularUserCachedDetails loadRegularUser(Long userId,
            UserMainLoader<RegularUserCachedDetails> userMainLoader) {
        LOG.debug(String.format("Load regular user from DB. [userId=%s]", userId));
        return userMainLoader.loadUser(userId,
                userMain -> RegularUserCachedDetails
                        .builder()
                        .userId(userId)
                        .userName(userMain.getName())
                        .passwordHash(userMain.getPasswordHash())
                        .roles(MoreObjects.firstNonNull(
                                CastUtils.cast(userMain.getUserRoles()),
                                ImmutableSet.of()))
                        .permissions(RegularUserDetailsDto
                                .flagsToBitset(userMain.getUser().getFlags()))
                        .build());
    }

    /**
     * Loads the user and applies the mapper inside one joinable transaction, so the mapper's reads
     * happen before the commit. If loading or mapping throws, the commit is skipped and
     * try-with-resources still closes the transaction.
     */
    private static <T> T getUserMain(
            @NonNull Long userId,
            Function<UserMainLocal, T> userMapper) {
        LOG.debug(String.format("Load user main from DB. [userId=%s]", userId));

        try (Transaction transaction = TransactionUtils.beginJoinableTransaction()) {
            UserMainLocal userMain = loadUserFromMainDB(userId);
            T mappedUser = userMapper.apply(userMain);
            transaction.commit();
            return mappedUser;
        }
    }

    /**
     * Default cache factory. maximumSize evicts once the count is exceeded, refreshAfterWrite
     * marks entries for reload on their next read, and expireAfterAccess drops idle entries, all
     * measured with the given ticker.
     */
    private static <K, V> LoadingCache<K, V> createLoadingCache(
            long maxSize,
            Duration refreshAfterWrite,
            Duration expireAfterAccess,
            Ticker ticker,
            CacheLoader<K, V> loaderFunc) {

        LOG.debug(String.format("createLoadingCache. [maxSize=%d, refreshAfterWrite=%s, expireAfterAccess=%s]",
                maxSize, refreshAfterWrite, expireAfterAccess));

        return CacheBuilder
                .newBuilder()
                .maximumSize(maxSize)
                .refreshAfterWrite(refreshAfterWrite)
                .expireAfterAccess(expireAfterAccess)
                .ticker(ticker)
                .build(loaderFunc);
    }

    /**
     * A FinderException, which includes a missing user, becomes a RuntimeException carrying the
     * user id.
     */
    private static UserMainLocal loadUserFromMainDB(Long userId) {
        try {
            return LocalHomes.getUserMainHome(false).findByPrimaryKey(userId);
        } catch (FinderException e) {
            throw new RuntimeException(
                    String.format("Cannot load user from RO Main DB. [userId=%s]", userId), e);
        }
    }

    @Value
    @Builder(toBuilder = true)
    @SuppressWarnings("Value")
    public static class SystemUserCachedDetails {
        @NonNull
        String userName;
        @NonNull
        Long userId;
        @Singular
        Set<String> roles;
        @Singular
        Set<SATSpecialPermission> specialPermissions;
        String passwordHash;
    }

    /**
     * Same builder rules as SystemUserCachedDetails. The permissions BitSet is held by reference,
     * so callers must not modify the one they get from the cache.
     */
    @Value
    @Builder(toBuilder = true)
    @SuppressWarnings("Value")
    public static class RegularUserCachedDetails {
        @NonNull
        String userName;
        @NonNull
        Long userId;
        @Singular
        Set<String> roles;
        BitSet permissions;
        String passwordHash;
    }

    /**
     * Returns the domain details held by the AsyncCachedValue. That object refreshes the value on
     * the reload executor according to its configured timeout.
     */
    public DomainDetailsDto getDomainDetails() {
        return domainDetailsCache.get();
    }

    /**
     * Loads the domain's database settings for ccs and returns what the mapper builds from them.
     */
    interface DomainDetailsLoader {

        DomainDetailsDto loadDomainDetails(CallCenterService ccs,
                Function<DomainDbSettings, DomainDetailsDto> domainDetailsMapper
        );
    }

    /**
     * Factory seam for the single-value domain-details cache.
     */
    interface AsyncCachedValueFactory<V> {

        AsyncCachedValue<V> createCache(Duration refreshAfterWrite,
                Ticker ticker, ExecutorService reloadExecutor, Supplier<V> loaderFunc
        );
    }

    /**
     * The refresh period comes from the ".domainDetailsCache." prefix and defaults to 30 minutes.
     * The supplier keeps ccs and copies the domain flags, extents flags and tenant features into a
     * DomainDetailsDto on each load.
     */
    private static AsyncCachedValue<DomainDetailsDto> createDomainDetailsCache(CallCenterService ccs,
            DomainDetailsLoader domainDetailsLoader,
            AsyncCachedValueFactory<DomainDetailsDto> cacheFactory, Ticker ticker,
            ExecutorService reloadExecutor
    ) {
        final String cachePropertyPrefix = MANAGER_PROPERTY_PREFIX + ".domainDetailsCache.";

        Long refreshAfterWriteMins = PropUtil.getSystemPropertyLong(
                cachePropertyPrefix + "refreshAfterWriteMins",
                30L);

        return cacheFactory.createCache(Duration.ofMinutes(refreshAfterWriteMins),
                ticker, reloadExecutor, () -> domainDetailsLoader.loadDomainDetails(ccs,
                        domainDbSettings -> DomainDetailsDto
                                .builder()
                                .domainFlags(domainDbSettings.getDomainFlags())
                                .extentsFlags(domainDbSettings.getExtentsFlags())
                                .tenantFeatures(domainDbSettings.getTenantFeatures())
                                .build()));
    }

    /**
     * The refresh timeout is passed in whole minutes through toMinutes, so a 90-second duration
     * would become 1 minute. Time is read from the ticker in nanoseconds and turned into
     * milliseconds, so a fake ticker controls when refreshes happen.
     */
    private static <V> AsyncCachedValue<V> createAsyncCacheValue(Duration refreshAfterWrite,
            Ticker ticker, ExecutorService reloadExecutor,
            Supplier<V> loaderFunc
    ) {

        LOG.debug(String.format("createAsyncCacheValue. [refreshAfterWrite=%s]", refreshAfterWrite));

        return AsyncCachedValue
                .<V>builder()
                .withExecutor(reloadExecutor)
                .withRefreshTimeout(refreshAfterWrite.toMinutes(), TimeUnit.MINUTES)
                .withValueSupplier(loaderFunc::get)
                .withTimeSupplier(() -> TimeUnit.NANOSECONDS.toMillis(ticker.read()))
                .build();
    }

    /**
     * Reads tenant features, domain flags and extents flags inside one joinable transaction, and
     * commits only after the mapper has run.
     */
    @VisibleForTesting
    private static <T> T getDomainDetailsDto(CallCenterService ccs,
            Function<DomainDbSettings, T> domainDetailsMapper
    ) {
        LOG.debug("Load domain details from DB");

        try (Transaction transaction = TransactionUtils.beginJoinableTransaction()) {
            DomainDbSettings domainDbSettings = DomainDbSettings
                    .builder()
                    .tenantFeatures(ccs.getConfigManager().getTenantFeatures())
                    .domainFlags(ccs.getDomainLocal().getFlags())
                    .extentsFlags(ccs.getExtentsFlags())
                    .build();

            T domainDetailsDto = domainDetailsMapper.apply(domainDbSettings);
            transaction.commit();
            return domainDetailsDto;
        }
    }

    /**
     * Holds the raw settings read from the database before the mapper turns them into a
     * DomainDetailsDto.
     */
    @Value
    @Builder
    static class DomainDbSettings {
        Set<TenantFeature> tenantFeatures;
        long domainFlags;
        long extentsFlags;
    }

    /**
     * Set during class initialization, before any constructor can run. Its place below the methods
     * that use it has no effect on the value they see.
     */
    private static final String MANAGER_PROPERTY_PREFIX = CCObjectsCacheManager.class.getName();

    /**
     * A concurrent map with a single TRUE key that holds the one system-user cache for the whole
     * process. Removing that entry makes the next manager construction build a new cache.
     */
    @VisibleForTesting
    static final Map<Boolean, LoadingCache<Long, SystemUserCachedDetails>> SYSTEM_USER_CACHE_FACTORY = Maps
            .newConcurrentMap();

    /**
     * Package-private access to the system-user cache.
     */
    LoadingCache<Long, SystemUserCachedDetails> getSystemUserCache() {
        return systemUserCache;
    }

    /**
     * Package-private access to the regular-user cache.
     */
    LoadingCache<Long, RegularUserCachedDetails> getRegularUserDetailsCache() {
        return regularUserDetailsCache;
    }

    /**
     * Package-private access to the domain-details cache.
     */
    AsyncCachedValue<DomainDetailsDto> getDomainDetailsCache() {
        return domainDetailsCache;
    }

    /**
     * Runs one load action, either plainly or inside a retried transaction.
     */
    @VisibleForTesting
    interface Executer {
        void execute(Runnable action);
    }

    /**
     * Supplies the defaults for the executor, ticker, user and domain loaders, and cache
     * factories. Each method is package-visible and non-final, so a subclass can replace any of
     * them.
     */
    @VisibleForTesting
    static class CacheCustomizer {

        @VisibleForTesting
        ExecutorService createCacheReloadExecutor() {
            // A cached pool adds threads on demand and reclaims idle ones. Its threads are named
            // through the "cache-reload" thread factory.
            return Executors.newCachedThreadPool(F9ThreadFactoryFactory.newThreadFactory("cache-reload"));
        }

        @VisibleForTesting
        Ticker getTicker() {
            // Default ticker backed by System.nanoTime.
            return Ticker.systemTicker();
        }

        @VisibleForTesting
        <T> UserMainLoader<T> getUserMainLoader() {
            // A single generic loader serves both user caches. Only the mapper differs between
            // them.
            return (userId, userMapper) -> CCObjectsCacheManager.getUserMain(userId, userMapper);
        }

        @VisibleForTesting
        LoadingCacheFactory<Long, RegularUserCachedDetails> getRegularUserCacheFactory() {
            // Builds the regular-user cache with createLoadingCache.
            return (maxSize, refreshAfterWrite, expireAfterAccess, ticker, loaderFunc) -> CCObjectsCacheManager
                    .createLoadingCache(maxSize, refreshAfterWrite, expireAfterAccess, ticker, loaderFunc);
        }

        @VisibleForTesting
        LoadingCacheFactory<Long, SystemUserCachedDetails> getSystemUserCacheFactory() {
            // Builds the system-user cache with createLoadingCache.
            return (maxSize, refreshAfterWrite, expireAfterAccess, ticker, loaderFunc) -> CCObjectsCacheManager
                    .createLoadingCache(maxSize, refreshAfterWrite, expireAfterAccess, ticker, loaderFunc);
        }

        @VisibleForTesting
        DomainDetailsLoader getDomainDetailsLoader() {
            // Default domain-details loader, backed by getDomainDetailsDto.
            return (ccs, domainDetailsMapper) -> CCObjectsCacheManager.getDomainDetailsDto(ccs, domainDetailsMapper);
        }

        @VisibleForTesting
        AsyncCachedValueFactory<DomainDetailsDto> getDomainDetailsCacheFactory() {
            // Builds the domain-details cache with createAsyncCacheValue.
            return (refreshAfterWrite, ticker, reloadExecutor, loaderFunc) -> CCObjectsCacheManager
                    .createAsyncCacheValue(refreshAfterWrite, ticker, reloadExecutor, loaderFunc);
        }
    }

    /**
     * Runs the action in its own joinable transaction and retries only a RuntimeException whose
     * message contains the lowercase word "transaction". A capitalised "Transaction" in the
     * message does not count. Example: failures with "transaction timeout" on the first two
     * attempts and success on the third mean three runs and one commit. Any other message, or a
     * failure on the last attempt, is logged and rethrown.
     */
    private static class TransactionalExecuter implements Executer {

        @Override
        public void execute(Runnable action) {
            for (int attempts = TRANSACTION_RETRIES - 1; attempts >= 0; attempts--) {
                Transaction t = TransactionUtils.beginJoinableTransaction();
                try {
                    LOG.debug("action " + action + ", " + attempts + " spare attempts");
                    action.run();
                    // Reached only when the action did not throw.
                    t.commit();
                } catch (RuntimeException ex) {
                    if (attempts > 0 && ex.getMessage() != null && ex.getMessage().contains("transaction")) {
                        LOG.warn("Retrying " + action + "; " + attempts + " attempt(s) left", ex);
                        // The finally block ends the failed transaction before the next attempt
                        // begins a new one.
                        continue;
                    } else {
                        LOG.error("Failed to retry in 3 attempts", ex);
                        LOG.error("Cause ", ex.getCause());
                        throw ex;
                    }
                } finally {
                    // Runs on every path, whether the attempt commits, is retried or rethrows.
                    t.end();
                }
                // Leaves the loop after a successful commit, so the action runs once when nothing
                // fails.
                break;
            }
        }
    }

    /**
     * Runs the action directly, with no transaction of its own and no retry. Any exception goes
     * straight to the caller.
     */
    private static class SimpleExecuter implements Executer {

        @Override
        public void execute(Runnable action) {
            action.run();
        }
    }

    /**
     * Pairs a data source with its target storage. update(ccs) also calls getStorage to learn each
     * loader's ObjectType before loading.
     */
    @VisibleForTesting
    interface Loader<TValue extends NamedIdObject<Long>> {

        Collection<TValue> getValues(CallCenterService ccs);

        ObjectStorage<TValue> getStorage(CCObjectsCache cache);
    }

    /**
     * Auth profiles come from the auth profile manager of ccs's config manager.
     */
    private static class AuthProfileValueLoader implements Loader<AuthProfileValue> {

        @Override
        public Collection<AuthProfileValue> getValues(CallCenterService ccs) {
            return ccs.getConfigManager().getAuthProfileManager().getAuthProfiles();
        }

        @Override
        public ObjectStorage<AuthProfileValue> getStorage(CCObjectsCache cache) {
            return cache.getAuthProfiles();
        }
    }

    /**
     * Copies each icon entity's id and its small, medium and large icons into a new
     * IvrScriptIconValue. The DAO's findAll takes no domain id.
     */
    private static class IvrScriptIconValueLoader implements Loader<IvrScriptIconValue> {

        @Override
        public Collection<IvrScriptIconValue> getValues(CallCenterService ccs) {
            return IvrScriptUtil.getIvrIconDao(ccs.getPartitionId()).findAll().stream().map(icon -> {
                IvrScriptIconValue iconValue = new IvrScriptIconValue(icon.getId());
                iconValue.setSmallIcon(icon.getSmallIcon());
                iconValue.setMediumIcon(icon.getMediumIcon());
                iconValue.setLargeIcon(icon.getLargeIcon());
                return iconValue;
            }).collect(Collectors.toList());
        }

        @Override
        public ObjectStorage<IvrScriptIconValue> getStorage(CCObjectsCache cache) {
            return cache.getIvrScriptIcons();
        }
    }

    /**
     * Loads IVR resources from the IVR resource manager of ccs into the IVR resources storage.
     */
    private static class IvrResourceLightValueLoader implements Loader<IvrResourceLightValue> {

        @Override
        public Collection<IvrResourceLightValue> getValues(CallCenterService ccs) {
            return ccs.getIvrResourceManager().getIvrResources();
        }

        @Override
        public ObjectStorage<IvrResourceLightValue> getStorage(CCObjectsCache cache) {
            return cache.getIvrResources();
        }
    }

    /**
     * Loads schedules from the domain schedule manager of ccs into the schedules storage.
     */
    private static class DomainScheduleValueLoader implements Loader<DomainScheduleValue> {

        @Override
        public Collection<DomainScheduleValue> getValues(CallCenterService ccs) {
            return ccs.getDomainScheduleManager().getSchedules();
        }

        @Override
        public ObjectStorage<DomainScheduleValue> getStorage(CCObjectsCache cache) {
            return cache.getSchedules();
        }
    }
}
