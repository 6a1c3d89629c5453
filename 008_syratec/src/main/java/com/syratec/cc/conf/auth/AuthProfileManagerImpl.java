/*
 * Keeps an in-memory map of auth profiles, loaded from the DAO by init, and serves reads from it
 * under a read lock. Create, update, remove and bulk update all run through performCrudOperation.
 * It takes a DependManager lock and then the cache write lock, validates, writes through the DAO,
 * updates the map and queues listener notifications. Queued notifications are dispatched only
 * after both locks are released. Subscribers get an onInit snapshot first, then per-change
 * callbacks. Construction goes through the builder, which requires the DAO, DependManager, use
 * checker and mapper.
 */
package com.syratec.cc.conf.auth;

import com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.di.DependManager;
import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.ObjectInUseException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.datamodel.dao.interfaces.AbstractDao;
import com.syratec.datamodel.dao.interfaces.customer.AuthProfileDao;
import com.syratec.datamodel.entities.customer.AuthProfile;
import com.syratec.helper.CheckedSupplier;
import com.syratec.helper.CompositeValidator;
import com.syratec.helper.Mapper;
import com.syratec.helper.Validator;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Queues;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import net.jcip.annotations.GuardedBy;

import org.jboss.logging.Logger;

public class AuthProfileManagerImpl implements AuthProfileManager {

    private final Logger logger;

    /**
     * Supplied by the builder or defaulted to a ReentrantReadWriteLock. The unique-name validator
     * takes its read lock while CRUD operations already hold the write lock, which a
     * ReentrantReadWriteLock permits to the owning thread.
     */
    private final ReadWriteLock cacheLock;
    /**
     * Keyed by profile id and backed by a plain HashMap, so every access goes through cacheLock.
     * After an update it holds the instance the caller passed in, not a copy.
     */
    @GuardedBy("cacheLock")
    private final Map<Long, AuthProfileValue> authProfileValueCache = Maps.newHashMap();
    /**
     * A concurrent set, so queueNotification can iterate it while subscribe and unsubscribe add or
     * remove under the shared read lock.
     */
    @GuardedBy("cacheLock")
    private final Collection<AuthProfileNotificationListener> cacheListeners = Sets.newConcurrentHashSet();
    /**
     * Filled while the write or read lock is held and drained with no lock. Because the queue is
     * concurrent and shared, any thread that drains it also runs notifications queued by other
     * threads.
     */
    private final Queue<AuthProfileNotification> notificationsToDispatch = Queues.newLinkedBlockingDeque();

    private final AuthProfileDao authProfileDao;
    private final DependManager dependManager;
    private final ObjectUseChecker<AuthProfileValue> objectUseChecker;
    private final Mapper<AuthProfileValue, AuthProfile> dtoToEntityMapper;
    private final CompositeValidator<AuthProfileValue, AuthProfileValidationException> authProfileValidator;

    /**
     * Only reachable from build(), which has already rejected missing required dependencies and
     * defaulted the logger and lock. The unique-name check is added to the same composite
     * validator the builder filled, so every validate call goes through that composite.
     */
    private AuthProfileManagerImpl(AuthProfileManagerBuilder builder) {
        logger = builder.logger;
        cacheLock = builder.cacheLock;
        authProfileDao = builder.authProfileDao;
        dependManager = builder.dependManager;
        objectUseChecker = builder.objectUseChecker;
        dtoToEntityMapper = builder.authProfileMapper;
        authProfileValidator = builder.authProfileValidator;
        authProfileValidator.addValidator(uniqueNameValidator());
    }

    public static AuthProfileManagerBuilder builder() {
        return new AuthProfileManagerBuilder();
    }

    /**
     * Must be called before the reads return anything. It loads every profile from
     * findAllInDomain, converted with secondToFirst. Any RuntimeException is logged and leaves the
     * cache unchanged, including the IllegalStateException that Collectors.toMap raises on a
     * duplicate id. That holds because putAll only runs after the whole map is collected.
     */
    public void init() {
        logger.debug("init");

        cacheLock.writeLock().lock();
        try {
            authProfileValueCache.putAll(authProfileDao.findAllInDomain().stream()
                    .collect(Collectors.toMap(AuthProfile::getId, dtoToEntityMapper::secondToFirst)));
        } catch (RuntimeException e) {
            logger.error("Failed to load auth profiles to cache", e);
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    @Override
    public Collection<AuthProfileValue> getAuthProfiles() {
        cacheLock.readLock().lock();
        try {
            // Returns a copy, so callers can iterate it after the lock is released, and later
            // changes do not appear in it.
            return new ArrayList<>(authProfileValueCache.values());
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    @Override
    public AuthProfileValue getAuthProfileById(Long profileId) {
        Preconditions.checkNotNull(profileId, "profileId");

        cacheLock.readLock().lock();
        try {
            // Yields null for an id that is not in the cache.
            return authProfileValueCache.get(profileId);
        } finally {
            cacheLock.readLock().unlock();
        }
    }

    @Override
    public long createAuthProfile(AuthProfileValue profile) throws AuthProfileValidationException,
            ServerUnavailableException {
        // Returns the id assigned by the DAO, not the id on the argument.
        return performCrudOperation(() -> doCreateAuthProfile(profile));
    }

    @Override
    public void updateAuthProfile(AuthProfileValue profile)
            throws AuthProfileValidationException, ServerUnavailableException, AuthProfileDoesNotExistException {
        performCrudOperation(() -> {
            doUpdateAuthProfile(profile);
            return null;
        });
    }

    @Override
    public void removeAuthProfile(Long profileId, RoledId roledId)
            throws AuthProfileDoesNotExistException, AuthProfileValidationException, ServerUnavailableException {
        performCrudOperation(() -> {
            doRemoveAuthProfile(profileId, roledId);
            return null;
        });
    }

    /**
     * Base CRUD operation
     *
     * @param resultSupplier Result supplier
     * @param <T>            Supplier's result type
     * @return Result of operation
     */
    @SneakyThrows
    private <T> T performCrudOperation(CheckedSupplier<T, Exception> resultSupplier) {
        // access modes for auth profiles and domain settings respectively
        Releasable lock = dependManager.lock(new ObjectType[]{
                        ObjectType.AUTH_PROFILE,
                        ObjectType.DOMAIN_SETTINGS},
                new int[]{
                        14
                        , 1
                });
        // Locks are taken in this order: the DependManager lock first, then the cache write lock,
        // and they are released in reverse. Notifications are dispatched in the outer finally,
        // after both locks are released, so listener callbacks run with no lock held and may read
        // back through getAuthProfiles. This also happens when the supplier throws, which delivers
        // the notifications for steps that had already succeeded.
        try {
            cacheLock.writeLock().lock();
            try {
                // Because of SneakyThrows, checked exceptions from the supplier escape unchanged.
                // The public callers declare the ones their operations can raise.
                return resultSupplier.get();
            } finally {
                cacheLock.writeLock().unlock();
            }
        } finally {
            lock.release();
            dispatchQueuedNotifications();
        }
    }

    /**
     * Creates, updates and removes profiles according to list passed from UI
     *
     * @param authProfiles List of profiles which corresponds to view in UI
     * @param roledId      Who made updating
     * @throws AuthProfileValidationException Profile is not valid
     * @throws ServerUnavailableException     Server is not available properly
     */
    @Override
    public void updateAuthProfiles(Collection<AuthProfileValue> authProfiles, RoledId roledId)
            throws AuthProfileValidationException, ServerUnavailableException, AuthProfileDoesNotExistException {
        Preconditions.checkNotNull(authProfiles, "authProfiles");

        if (logger.isDebugEnabled()) {
            logger.debug("Attempt to update auth profiles=" + authProfiles.stream()
                    .map(p -> new Pair<>(p.getId(), p.getName()))
                    .collect(Collectors.toList()));
        }

        // The whole reconciliation runs under one hold of both locks, so no other CRUD operation
        // interleaves. Steps completed before a failure are not undone here.
        performCrudOperation(() -> {
            doUpdate(authProfiles, roledId);
            return null;
        });
    }

    /**
     * Reconciles the cache with the requested list in three passes. Example: the cache holds ids
     * 1, 2 and 3, and the list is [1 with a new name, 3 unchanged, one with a null id]. Pass one
     * confirms that 1 and 3 exist. Pass two removes 2. Pass three updates 1, skips 3 because it
     * equals the cached value, and creates the new one.
     */
    @GuardedBy("cacheLock")
    private void doUpdate(Iterable<AuthProfileValue> authProfiles, RoledId roledId)
            throws AuthProfileDoesNotExistException, ServerUnavailableException, AuthProfileValidationException {

        Set<Long> requestedProfileIds = Sets.newHashSet();
        for (AuthProfileValue profile : authProfiles) {
            Long profileId = profile.getId();
            // Ids that are null or not positive mark new profiles. Any positive id missing from
            // the cache aborts before anything is changed.
            if (isAuthProfileIdSet(profileId)) {
                if (!authProfileValueCache.containsKey(profileId)) {
                    throw new AuthProfileDoesNotExistException("The updated profile was not found: ", profileId);
                }
                requestedProfileIds.add(profileId);
            }
        }

        // immutableCopy is needed because Sets.difference is a live view over the cache key set,
        // which doRemoveAuthProfile shrinks while this loop runs. Removals run before creates and
        // updates, so a new or renamed profile may take the name of one being dropped without
        // failing the unique-name check.
        Set<Long> profileIdsToRemove = Sets.difference(authProfileValueCache.keySet(), requestedProfileIds).immutableCopy();
        for (Long profileId : profileIdsToRemove) {
            doRemoveAuthProfile(profileId, roledId);
        }

        for (AuthProfileValue profile : authProfiles) {
            Long profileId = profile.getId();
            if (isAuthProfileIdSet(profileId)) {
                AuthProfileValue old = authProfileValueCache.get(profileId);
                // Equal profiles are skipped, so unchanged entries cause no validation, DAO write
                // or notification.
                if (!Objects.equals(old, profile)) {
                    doUpdateAuthProfile(profile);
                }
            } else {
                doCreateAuthProfile(profile);
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Final list of authProfileValueCache=" + authProfileValueCache.values().stream()
                    .map(p -> new Pair<>(p.getId(), p.getName()))
                    .collect(Collectors.toList()));
        }
    }

    /**
     * Zero and negative ids count as unset, the same as null.
     */
    private static boolean isAuthProfileIdSet(Long profileId) {
        return profileId != null && profileId > 0;
    }

    /**
     * The cache and notification queue change only after validation and a successful DAO create.
     * The cached value is rebuilt around the DAO-generated id, so the id on the argument is not
     * used for the entry.
     */
    @GuardedBy("cacheLock")
    private long doCreateAuthProfile(AuthProfileValue profile) throws AuthProfileValidationException,
            ServerUnavailableException {
        Preconditions.checkNotNull(profile, "profile");

        logger.debug("Attempt to create auth profile");

        try {
            authProfileValidator.validate(profile);

            Long profileId = authProfileDao.create(dtoToEntityMapper.firstToSecond(profile));
            AuthProfileValue newValue = new AuthProfileValue(profileId, profile.getName(), profile.getAuthConfig(),
                    profile.getNotes());
            authProfileValueCache.put(newValue.getId(), newValue);
            queueCreateNotification(newValue);

            return profileId;
        } catch (RuntimeException e) {
            // logAndThrow always throws. A ServerUnavailableException propagates. An
            // AuthProfileDoesNotExistException, which this method does not declare, is swallowed,
            // so control falls through to the generic RuntimeException below.
            try {
                logAndThrow(e, "createAuthProfile", profile.getId());
            } catch (AuthProfileDoesNotExistException ignored) {
                // a missing profile is reported as an unexpected error below
            }
        }

        throw new RuntimeException("Unexpected error");
    }

    /**
     * After the DAO update succeeds, the caller's instance is stored in the cache and an update
     * notification is queued. A validation failure leaves both untouched. The unique-name
     * validator skips the cached entry with this id, so keeping the same name passes.
     */
    @GuardedBy("cacheLock")
    private void doUpdateAuthProfile(AuthProfileValue profile) throws AuthProfileValidationException,
            ServerUnavailableException, AuthProfileDoesNotExistException {
        Long profileId = profile.getId();

        if (logger.isDebugEnabled()) {
            logger.debug("Attempt to update auth profile with id=" + profileId);
        }

        try {
            authProfileValidator.validate(profile);

            authProfileDao.update(dtoToEntityMapper.firstToSecond(profile));
            authProfileValueCache.put(profileId, profile);
            queueUpdateNotification(profile);
        } catch (RuntimeException e) {
            // A RuntimeException whose direct cause is the DAO not-found exception becomes
            // AuthProfileDoesNotExistException; any other becomes ServerUnavailableException.
            logAndThrow(e, "updateAuthProfile", profileId);
        }
    }

    /**
     * A profile missing from the cache is skipped silently rather than reported. The use check
     * runs before the DAO delete, and the cache entry and remove notification follow only after
     * the delete succeeds.
     */
    @GuardedBy("cacheLock")
    private void doRemoveAuthProfile(Long profileId, RoledId roledId)
            throws AuthProfileDoesNotExistException, AuthProfileValidationException.AuthProfileIsInUseException,
            ServerUnavailableException, AuthProfileValidationException.AuthProfileUsedByDomainSettingsException {
        Preconditions.checkArgument(profileId != null);

        logger.debug("Attempt to remove auth profile with id=" + profileId);

        AuthProfileValue authProfileToRemove = authProfileValueCache.get(profileId);
        if (authProfileToRemove == null) {
            logger.debug("Skip remove: auth profile cache does NOT contain profileId=" + profileId);
            return;
        }

        try {
            // Either in-use exception raised here prevents the DAO delete.
            objectUseChecker.checkIsObjectInUse(authProfileToRemove);

            authProfileDao.deleteById(profileId);
            final AuthProfileValue removedAuthProfile = authProfileValueCache.remove(profileId);
            if (removedAuthProfile != null) {
                queueRemoveNotification(removedAuthProfile, roledId);
            }
        } catch (RuntimeException e) {
            // RuntimeException is caught first, so the three catches after it can only match
            // exceptions outside RuntimeException. Each of them is translated into this module's
            // exception types.
            logAndThrow(e, "removeAuthProfile", profileId);
        } catch (AbstractDao.ObjectNotFoundException ignored) {
            throw new AuthProfileDoesNotExistException("The removed profile was not found: ", profileId);
        } catch (RemovingObjectIsInUseException e) {
            // Carries the type and ids of the objects using the profile, as reported by the use
            // checker.
            throw AuthProfileValidationException.authProfileIsUsedBy(profileId, e.getTypeUsedBy(),
                    e.getIdsOfObjectsUsedBy(), e.getMessage());
        } catch (ObjectInUseException e) {
            // Reports the profile by its name rather than by its id.
            throw AuthProfileValidationException.authProfileUsedByDomainSettings(authProfileToRemove.getName());
        }
    }

    /**
     * Log RuntimeException and throwing AuthProfileDoesNotExistException or ServerUnavailableException
     *
     * @param e         cause of exception
     * @param operation operation name for logging
     * @param profileId auth profile ID
     * @throws AuthProfileDoesNotExistException the cause is a missing object
     * @throws ServerUnavailableException       any other cause
     */
    private void logAndThrow(RuntimeException e, String operation, Long profileId)
            throws AuthProfileDoesNotExistException, ServerUnavailableException {
        // Only the direct cause of e is inspected, so a not-found exception nested deeper yields
        // ServerUnavailableException. The warning logs just the message. The original exception is
        // kept only as the cause of ServerUnavailableException.
        String message = "Runtime exception occurred during '" + operation + "'; profileId=" + profileId;
        logger.warn(message);

        Throwable cause = e.getCause();
        if (cause instanceof AbstractDao.ObjectNotFoundException) {
            throw new AuthProfileDoesNotExistException(message, profileId);
        } else {
            throw new ServerUnavailableException(message, 2, e);
        }
    }

    /**
     * Drops every listener and cached profile, so the reads return empty until init runs again.
     * Notifications already queued stay in notificationsToDispatch and run at the next drain.
     */
    @Override
    public void shutdown() {
        logger.debug("Attempt to shutdown");

        cacheLock.writeLock().lock();
        try {
            cacheListeners.clear();
            authProfileValueCache.clear();
        } finally {
            cacheLock.writeLock().unlock();
        }
    }

    /**
     * Rejects a profile whose name matches, through StrUtils.equals, any cached profile with a
     * different id. Example: with cache {1: A, 2: B}, updating id 1 to name B finds profile 2 and
     * throws authProfileAlreadyExists for B, while keeping name A passes.
     */
    private Validator<AuthProfileValue, AuthProfileValidationException> uniqueNameValidator() {
        return candidateProfile -> {
            String candidateProfileName = candidateProfile.getName();

            cacheLock.readLock().lock();
            Optional<AuthProfileValue> profileWithSameName;
            try {
                profileWithSameName = authProfileValueCache.values().stream()
                        .filter(p -> !Objects.equals(p.getId(), candidateProfile.getId())) // skip candidate itself
                        .filter(p -> StrUtils.equals(p.getName(), candidateProfileName))
                        .findAny();
            } finally {
                cacheLock.readLock().unlock();
            }
            if (profileWithSameName.isPresent()) {
                throw AuthProfileValidationException.authProfileAlreadyExists(candidateProfileName);
            }
        };
    }

    @Override
    public AuthProfileNotificationSource.Subscription subscribeToNotifications(AuthProfileNotificationListener listener) {
        // Registration and the onInit snapshot happen in the NotifyOnInitSubscription constructor.
        // The returned object removes the listener on unsubscribe.
        return new NotifyOnInitSubscription(listener);
    }

    private class NotifyOnInitSubscription implements AuthProfileNotificationSource.Subscription {
        private final AuthProfileNotificationSource.Subscription subscription;

        /**
         * The listener is added and the cache copied under one hold of the read lock. No CRUD
         * operation, which needs the write lock, can change the cache between those two steps, so
         * every change after the snapshot is also queued for this listener. onInit is queued
         * rather than called, and the drain happens after the read lock is released.
         */
        private NotifyOnInitSubscription(AuthProfileNotificationListener listener) {
            cacheLock.readLock().lock();
            try {
                cacheListeners.add(listener);
                subscription = new AuthProfileNotificationSource.Subscription() {
                    @Override
                    public void unsubscribe() {
                        // The read lock is enough to change cacheListeners because the set is
                        // concurrent. Holding it keeps the removal from landing in the middle of a
                        // CRUD operation that is queueing notifications.
                        cacheLock.readLock().lock();
                        try {
                            cacheListeners.remove(listener);
                        } finally {
                            cacheLock.readLock().unlock();
                        }

                    }
                };

                // This is a copy of the cache taken under the read lock, so onInit sees the state
                // at registration time.
                Collection<AuthProfileValue> initAuthProfiles = new ArrayList<>(authProfileValueCache.values());
                notificationsToDispatch.offer(new AuthProfileNotification() {
                    @Override
                    public void dispatch() {
                        listener.onInit(initAuthProfiles);
                    }
                });
            } finally {
                cacheLock.readLock().unlock();
            }
            dispatchQueuedNotifications();
        }

        @Override
        public void unsubscribe() {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * Queued auth profile notification
     */
    private interface AuthProfileNotification {
        /**
         * Runs one listener callback. Entries are created while a lock is held and run later with
         * no lock held.
         */
        void dispatch();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Notifications
    ///////////////////////////////////////////////////////////////////////////

    @GuardedBy("cacheLock")
    private void queueCreateNotification(AuthProfileValue value) {
        // A null value queues nothing; the update and remove variants use the same guard.
        if (value != null) {
            queueNotification(l -> l.onCreated(value));
        }
    }

    @GuardedBy("cacheLock")
    private void queueUpdateNotification(AuthProfileValue value) {
        if (value != null) {
            queueNotification(l -> l.onUpdated(value));
        }
    }

    @GuardedBy("cacheLock")
    private void queueRemoveNotification(AuthProfileValue value, RoledId roledId) {
        if (value != null) {
            queueNotification(l -> l.onRemoved(value, roledId));
        }
    }

    @GuardedBy("cacheLock")
    private void queueNotification(final Consumer<AuthProfileNotificationListener> event) {
        Preconditions.checkNotNull(event, "event");

        // Builds one entry per listener registered at this moment. A listener that subscribes
        // later never receives this event, and one that unsubscribes before the drain still
        // receives it.
        List<AuthProfileNotification> notifications = cacheListeners.stream()
                .map(listener -> new AuthProfileNotification() {
                    @Override
                    public void dispatch() {
                        event.accept(listener);
                    }
                })
                .collect(Collectors.toList());

        for (AuthProfileNotification e : notifications) {
            notificationsToDispatch.offer(e);
        }
    }

    /**
     * Drains until the queue is empty, including entries queued by other threads. A callback that
     * throws ends the loop and propagates, and the remaining entries wait for the next drain.
     */
    private void dispatchQueuedNotifications() {
        for (AuthProfileNotification notification = notificationsToDispatch.poll(); notification != null;
             notification = notificationsToDispatch.poll()) {
            notification.dispatch();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Additional
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Builder
     */
    public static class AuthProfileManagerBuilder {
        private Logger logger;
        private AuthProfileDao authProfileDao;
        private ReadWriteLock cacheLock;
        private DependManager dependManager;
        private ObjectUseChecker<AuthProfileValue> objectUseChecker;
        private Mapper<AuthProfileValue, AuthProfile> authProfileMapper;
        /**
         * Created with the builder and filled by addAuthProfileValidator. The manager adds its
         * unique-name check to this same instance.
         */
        private final CompositeValidator<AuthProfileValue, AuthProfileValidationException> authProfileValidator
                = new CompositeValidator<>();

        public AuthProfileManagerBuilder withDependManager(DependManager dependManager) {
            this.dependManager = dependManager;
            return this;
        }

        public AuthProfileManagerBuilder withBaseLogger(Logger baseLogger) {
            // Creates a logger named after the base logger, with this class's simple name as a
            // suffix. A null base logger fails here with NullPointerException.
            this.logger = Logger.getLogger(baseLogger.getName(), AuthProfileManagerImpl.class.getSimpleName());
            return this;
        }

        public AuthProfileManagerBuilder withAuthProfileDao(AuthProfileDao authProfileDao) {
            this.authProfileDao = authProfileDao;
            return this;
        }

        public AuthProfileManagerBuilder withObjectUseChecker(ObjectUseChecker<AuthProfileValue> objectUseChecker) {
            this.objectUseChecker = objectUseChecker;
            return this;
        }

        public AuthProfileManagerBuilder withAuthProfileMapper(Mapper<AuthProfileValue, AuthProfile> authProfileMapper) {
            this.authProfileMapper = authProfileMapper;
            return this;
        }

        public AuthProfileManagerBuilder addAuthProfileValidator(
                Validator<AuthProfileValue, AuthProfileValidationException> authProfileValidator) {
            this.authProfileValidator.addValidator(authProfileValidator);
            return this;
        }

        public AuthProfileManagerBuilder withCacheLock(ReadWriteLock cacheLock) {
            this.cacheLock = cacheLock;
            return this;
        }

        /**
         * The DAO, DependManager, use checker and mapper are required, and each fails with
         * NullPointerException when absent. The logger falls back to a class-named logger and the
         * lock to a new ReentrantReadWriteLock.
         */
        public AuthProfileManagerImpl build() {
            Preconditions.checkNotNull(authProfileDao, "authProfileDao");
            Preconditions.checkNotNull(dependManager, "dependManager");
            Preconditions.checkNotNull(objectUseChecker, "objectUseChecker");
            Preconditions.checkNotNull(authProfileMapper, "authProfileMapper");

            if (logger == null) {
                logger = Logger.getLogger(AuthProfileManagerImpl.class.getSimpleName());
            }
            if (cacheLock == null) {
                cacheLock = new ReentrantReadWriteLock();
            }

            return new AuthProfileManagerImpl(this);
        }
    }
}
