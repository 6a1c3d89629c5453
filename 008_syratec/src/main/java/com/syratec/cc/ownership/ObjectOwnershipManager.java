/*
 * Keeps the ownership record of each entity, meaning who owns it and which int permission set
 * applies, in a concurrent in-memory cache keyed by EntityId. The cache is backed by one ownership
 * DAO per managed entity type, and IVR is the only such type. init loads the domain's records from
 * the DAOs, and afterwards every permission check reads only the cache. Create, remove and update
 * calls take a lock from the depend manager and write through the DAO first, then replace or drop
 * the cached value and notify the objects manager. Each cached value carries a runtime id from a
 * counter, and that id is what the notifications send.
 */
package com.syratec.cc.ownership;

import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.conf.ownership.Role;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.EntityId;
import com.syratec.cc.interfaces.EntityId.EntityType;
import com.syratec.cc.interfaces.ObjectAlreadyExistException;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.OwnershipException;
import com.syratec.cc.interfaces.OwnershipException.OwnerDoesNotHaveAllPermissionsException;
import com.syratec.cc.interfaces.OwnershipException.OwnerIsNotDefinedOwnershipException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.datamodel.dao.interfaces.customer.ownership.ObjectOwnershipInternalValue;
import com.syratec.datamodel.dao.interfaces.customer.ownership.OwnershipDao;
import com.syratec.datamodel.dao.interfaces.customer.ownership.OwnershipDaoFactory;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.datamodel.entities.customer.ownership.ObjectOwnership;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class ObjectOwnershipManager {

	/**
	 * Only these types get a DAO in the constructor; for any other type getOwnershipDao yields
	 * null, since EnumMap.get returns null for a missing key.
	 */
	private static final EnumSet<EntityType> managedEntityTypes = EnumSet.of(EntityType.IVR);

	private final CallCenterService ccs;
	private final Logger log;
	private final Long domainId;
	private final Map<EntityType, OwnershipDao<? extends IdEntity, ? extends ObjectOwnership<? extends IdEntity>>> ownershipDaos;

	private final Map<EntityId, ObjectOwnershipValue> ownershipsCache = new ConcurrentHashMap<>();
	/**
	 * Source of runtime ids for cached values: it starts at 0 and grows by one for every value
	 * built in createUniqueObjectOwnership, so the first record loaded by init gets id 0, the next
	 * gets 1, and so on. It is never persisted.
	 */
	private long cacheStorageIndex = 0;

	public ObjectOwnershipManager(CallCenterService ccs) {
		this.ccs = ccs;
		log = Logger.getLogger(ccs.getLogger().getName(), getClass().getSimpleName());

		domainId = ccs.getDomainId();

		ownershipDaos = new EnumMap<>(EntityType.class);

		long partitionId = ccs.getPartitionId();
		for (EntityType type : managedEntityTypes) {
			ownershipDaos.put(type, OwnershipDaoFactory.create(type, partitionId));
		}
	}

	/**
	 * Must run before any lookup, because the checks below read only the cache; until then every
	 * entity looks unowned. A later record with the same EntityId replaces an earlier one, but
	 * both still consume a runtime id.
	 */
	public void init() {
		for (EntityType type : managedEntityTypes) {
			Collection<ObjectOwnershipInternalValue> values = getOwnershipDao(type).findValuesByDomainId(domainId);
			for (ObjectOwnershipInternalValue value : values) {
				ownershipsCache.put(value.getId(), createUniqueObjectOwnership(value));
			}
		}
	}

	private ObjectOwnershipValue createUniqueObjectOwnership(ObjectOwnershipInternalValue internalValue) {
		ObjectOwnershipValue objectOwnershipValue = new ObjectOwnershipValue(cacheStorageIndex, internalValue.getId(),
				internalValue.getUserId(), internalValue.getUserAlias(), internalValue.getPermissions());

		cacheStorageIndex++;
		return objectOwnershipValue;
	}

	public ObjectOwnershipValue getOwnershipByEntityId(EntityId entityId) {
		return ownershipsCache.get(entityId);
	}

	public Collection<ObjectOwnershipValue> getOwnerships() {
		// Returns a copy, so callers can iterate it while other threads change the cache.
		return new ArrayList<>(ownershipsCache.values());
	}

	private void validateOwner(ObjectOwnershipValue value) throws OwnerIsNotDefinedOwnershipException {
		if (value.getUserId() == null) {
			throw new OwnerIsNotDefinedOwnershipException();
		}
	}

	/**
	 * Only IVR entities pass, and only if the id names an existing IVR script in the objects
	 * manager's cache; otherwise ObjectNotFoundException is thrown. Any other entity type throws
	 * UnsupportedOperationException.
	 */
	private void validateEntity(ObjectOwnershipValue value) throws OwnerIsNotDefinedOwnershipException, ObjectNotFoundException {
		if (isSupportedEntityType(value)) {
			if (ccs.getObjectsManager().getCache().getIvrScripts().findById(value.getEntityId().getId()) == null) {
				throw new ObjectNotFoundException("Object of type " + ObjectType.IVRSCRIPT + " with id = " + value.getEntityId().getId() +
				                                  " doesn't exist");
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	@VisibleForTesting
	boolean isSupportedEntityType(ObjectOwnershipValue value) {
		return value.getEntityId().getType().equals(EntityType.IVR);
	}

	/**
	 * The given permissions must include everything Role.OWNER grants; a set lacking any of them
	 * is refused before anything is written.
	 */
	private void validateOwnershipPermissions(int permissions)
	        throws OwnershipException.OwnerDoesNotHaveAllPermissionsException {
		if (!PermissionsUtils.allPermissionsGranted(Role.OWNER, permissions)) {
			throw new OwnershipException.OwnerDoesNotHaveAllPermissionsException();
		}
	}

	/**
	 * An entity with no cached ownership yields true for every user, because PermissionsUtils
	 * treats a missing ownership as unrestricted.
	 */
	public boolean isPermissionGranted(Permission permission, Long userId, EntityId entityId) {
		ObjectOwnershipValue ownership = ownershipsCache.get(entityId);
		return PermissionsUtils.checkPermissionForUser(userId, ownership, permission);
	}

	/**
	 * Performs the same check as isPermissionGranted, but a refusal throws AccessDeniedException
	 * carrying the user's role, which is OWNER only for the entity's owner and GUEST otherwise.
	 */
	public void checkPermission(Permission permission, Long userId, EntityId entityId) throws AccessDeniedException {
		ObjectOwnershipValue ownership = ownershipsCache.get(entityId);

		if(!PermissionsUtils.checkPermissionForUser(userId, ownership, permission)){
			throw new AccessDeniedException(permission, PermissionsUtils.getRole(userId, ownership),
			                                entityId);
		}
	}

	public void createOwnership(ObjectOwnershipValue objectOwnershipValue)
	        throws OwnershipException, ObjectNotFoundException {
		Preconditions.checkArgument(objectOwnershipValue != null && objectOwnershipValue.getEntityId() != null);

		EntityId entityId = objectOwnershipValue.getEntityId();
		if (log.isDebugEnabled()) {
			log.debug("Attempt to create ownership for entity " + entityId);
		}

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.OWNERSHIP, 8);
		try {
			// All three checks run before the DAO write, so an invalid owner, entity or permission
			// set leaves both the database and the cache untouched.
			validateOwner(objectOwnershipValue);
			validateEntity(objectOwnershipValue);
			validateOwnershipPermissions(objectOwnershipValue.getPermissions());

			ObjectOwnershipInternalValue internalValue = convertFromCached(objectOwnershipValue);

			getOwnershipDao(internalValue.getId()).create(internalValue);

			// The cached copy gets a fresh runtime id from the counter; the value passed in is not
			// cached itself.
			ObjectOwnershipValue newValue = createUniqueObjectOwnership(internalValue);
			ownershipsCache.put(internalValue.getId(), newValue);
			notifyObjectCacheAboutUpdate(newValue);
		} catch (ObjectAlreadyExistException e) {
			log.warn("Failed to create ownership for entity " + entityId, e);
			throw OwnershipException.ownershipAlreadyExistsException(e);
		} finally {
			lock.release();
		}
	}

	private void notifyObjectCacheAboutUpdate(ObjectOwnershipValue updatedValue) {
		if (updatedValue != null) {
			ccs.getObjectsManager().update(ObjectType.OWNERSHIP, updatedValue);
		}
	}

	private void notifyObjectCacheAboutRemoval(RoledId roledId, Long removedId) {
		if (removedId != null) {
			ccs.getObjectsManager().remove(ObjectType.OWNERSHIP, removedId, roledId);
		}
	}

	public void removeOwnership(EntityId entityId, RoledId roledId) {
		Preconditions.checkArgument(entityId != null);

		if (log.isDebugEnabled()) {
			log.debug("Attempt to remove ownership for entity " + entityId);
		}

		// Entities with no cached ownership return at once, without taking the lock or calling the
		// DAO.
		if (!ownershipsCache.containsKey(entityId)) // Don't lock
			// if entity wasn't registered
			return;

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.OWNERSHIP, 10);
		try {
			try {
				getOwnershipDao(entityId).deleteByEntityId(entityId.getId());
			} catch (FinderException fe) {
				log.debug("entity " + entityId + "was not found");
				return;
			}
			removeOwnershipFromCaches(entityId, roledId);
		} finally {
			lock.release();
		}
	}

	/**
	 * Holds a lock taken when the transaction is created and released only by close, so it belongs
	 * in try-with-resources. doWork performs the DAO delete, while commit updates the cache and
	 * sends the notification, so the caller can run the two steps at different points of its own
	 * transaction.
	 */
	public abstract class OwnershipTransaction implements AutoCloseable {

		private Releasable lock;

		OwnershipTransaction(Releasable lock) {
			this.lock = lock;
		}

		public abstract void doWork();
		public abstract void commit();

		@Override
		public void close(){
			lock.release();
		}
	}

	public OwnershipTransaction removeOwnershipInOwnTransaction(final EntityId entityId, final RoledId roledId) throws RemovingObjectIsInUseByCampaignDispositionException, FinderException, RemovingObjectIsInUseException {

		Preconditions.checkArgument(entityId != null);

		if (log.isDebugEnabled()) {
			log.debug("Attempt to remove ownership for entity " + entityId);
		}

		// The lock is taken here, before the transaction object exists; from now on the caller
		// owns it and must close the returned object.
		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.OWNERSHIP, 10);

		return new OwnershipTransaction(lock) {
			public void doWork(){ // db operation
				try {
					getOwnershipDao(entityId).deleteByEntityId(entityId.getId());
				} catch (FinderException fe) {
					log.debug("entity " + entityId + "was not found");
				}
			}
			public void commit (){ // cache updating operation
				removeOwnershipFromCaches(entityId, roledId);
			}
		};
	}

	/**
	 * Notifies only when something was cached, passing the removed value's runtime id rather than
	 * the entity id.
	 */
	private void removeOwnershipFromCaches(EntityId entityId, RoledId roledId) {
		ObjectOwnershipValue removedOwnership = ownershipsCache.remove(entityId);
		if (removedOwnership != null) {
			Long runtimeOwnershipId = removedOwnership.getId();
			notifyObjectCacheAboutRemoval(roledId, runtimeOwnershipId);
		}
	}

	public void updatePermission(EntityId entityId, int permission)
	        throws OwnerDoesNotHaveAllPermissionsException, FinderException {
		Preconditions.checkArgument(entityId != null);

		if (log.isDebugEnabled()) {
			log.debug("Attempt to update permission for " + entityId + " permissions: " + permission);
		}

		Releasable lock = ccs.getDependManager().lock(com.syratec.cc.di.ObjectType.OWNERSHIP, 14);

		try {
			// Checked before the DAO call, so a refused permission set changes nothing.
			validateOwnershipPermissions(permission);

			ObjectOwnershipInternalValue internalValue = getOwnershipDao(entityId).updatePermission(entityId, permission);

			ObjectOwnershipValue oldValue = ownershipsCache.get(internalValue.getId());
			// Keeps the runtime id of the cached value, so the objects manager sees an update to
			// the same object; only the owner, alias and permissions come from the DAO result.
			ObjectOwnershipValue newValue = new ObjectOwnershipValue(oldValue.getId(), internalValue.getId(),
					internalValue.getUserId(), internalValue.getUserAlias(), internalValue.getPermissions());
			ownershipsCache.put(internalValue.getId(), newValue);
			notifyObjectCacheAboutUpdate(newValue);

		} catch (FinderException | OwnerDoesNotHaveAllPermissionsException e) {
			log.warn("Failed to update ownership for entity " + entityId, e);
			throw e;
		} finally {
			lock.release();
		}
	}

	@VisibleForTesting
	<E extends IdEntity, O extends ObjectOwnership<E>> OwnershipDao<E, O> getOwnershipDao(EntityId entityId) {
		return getOwnershipDao(entityId.getType());
	}

	/**
	 * Unchecked cast: the map holds DAOs of wildcard types, and the caller's type parameters are
	 * not checked against the stored DAO.
	 */
	private <E extends IdEntity, O extends ObjectOwnership<E>> OwnershipDao<E, O> getOwnershipDao(EntityType entityType) {
		@SuppressWarnings("unchecked")
		OwnershipDao<E, O> result = (OwnershipDao<E, O>) ownershipDaos.get(entityType);
		return result;
	}

	/**
	 * Drops the runtime id; the internal value carries only the entity id, owner, alias and
	 * permissions.
	 */
	private ObjectOwnershipInternalValue convertFromCached(ObjectOwnershipValue cachedValue) {
		return new ObjectOwnershipInternalValue(cachedValue.getEntityId(), cachedValue.getUserId(),
				cachedValue.getUserAlias(), cachedValue.getPermissions());
	}
}
