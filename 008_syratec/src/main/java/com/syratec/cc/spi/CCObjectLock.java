package com.syratec.cc.spi;

import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.LockedObject;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jboss.logging.Logger;

/**
 * This class keeps track of which object is locked by which user.
 * There can be multiple objects of different types for each object id (they are differentiated by the object type).
 * There can be only one lock allowed per object id for any type of object and only by one user.
 */

public class CCObjectLock {
    private static final String RCSID = "$Id$";

    private final CallCenterService ccs;
    private final org.jboss.logging.Logger log;
    /**
     * Key is type plus name; value is the owner. Every read and write of this map must hold
     * objectLockMutex.
     */
    private final Map<LockedObject, RoledId> objectLockMap = new HashMap<>();

    private final Object objectLockMutex = new Object();

    CCObjectLock(CallCenterService ccs) {
        this.ccs = ccs;
        log = ccs.getLogger();
    }

    /**
     * Add/remove lock to specified object.
     * If lock is true:
     *      - Add object to lock list, broadcast to all users that a lock for this object was obtained.
     *      - Throw exception if lock already exists for this object
     * If lock is false:
     *      - Remove object from lock list, broadcast to all users that a lock for this object was removed.
     *      - Throw exception if lock is owned by another user
     *
     * @param userId User adding/removing the lock
     * @param objectType Type of object to lock/unlock
     * @param objectName Name of object to lock/unlock
     * @param lock Whether to add or remove the lock
     *
     * @exception ObjectAlreadyLockedException If lock == true but lock already exists
     * @exception IsNotLockOwnerException If lock == false but lock not owned by userId
     */
    public void updateObjectLock(
            RoledId userId,
            ObjectType objectType,
            String objectName,
            boolean lock
    ) throws ObjectAlreadyLockedException, IsNotLockOwnerException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting updateObjectLock" +
                    " - userId=" + userId +
                    ", objectType=" + objectType +
                    ", objectName=" + objectName +
                    ", lock=" + lock);
        }
        // request to lock this object?
        if (lock) {
            lockObject(userId, objectType, objectName);
        } else {
            // request to unlock this object?
            unlockObject(userId, objectType, objectName);
        }
    }

    /**
     * Request to lock object by userId
     * @param userId  the requester
     * @param objectType  objectType
     * @param objectName  name of object to lock
     *
     * @exception ObjectAlreadyLockedException If lock == true but lock already exists
     */
    private void lockObject(RoledId userId, ObjectType objectType, String objectName) throws ObjectAlreadyLockedException {

        // Check and put happen under one mutex, so two users cannot both get the same lock.
        synchronized (objectLockMutex) {
            // get object lock
            LockedObject objectLock = new LockedObject(objectType, objectName);
            RoledId userOwningLock = objectLockMap.get(objectLock);
            // other user already owns it?
            if (userOwningLock != null) {
                // abort transaction
                log.warn("user "+ userId + " tried to obtain a lock on "+ objectType + " " + objectName +
                        " but user " + userOwningLock + " already owns the lock.");
                // A second lock request fails even when it comes from the current owner, so
                // locking is not re-entrant.
                throw new ObjectAlreadyLockedException(userOwningLock, objectType, objectName);
            } else {
                // lock object
                objectLockMap.put(objectLock, userId);

                log.info(userId + " has obtained a lock on " + objectType + " " + objectName);
                // broadcast updated lock status for this objectType, objectName
                ccs.notifyLockStatusUpdate(userId, objectType, objectName, true);
            }
        }
    }

    /**
     * Release lock to object by userId
     * @param userId  the requester
     * @param objectType  objectType
     * @param objectName  name of object to unlock
     *
     * @exception IsNotLockOwnerException If lock != true but requestor userId not lock owner.
     */
    private void unlockObject(RoledId userId, ObjectType objectType, String objectName)
            throws IsNotLockOwnerException {
        synchronized (objectLockMutex) {
            // get object lock
            LockedObject objectLock = new LockedObject(objectType, objectName);
            RoledId userOwningLock = objectLockMap.get(objectLock);
            // lock exists?
            if (userOwningLock != null) {
                // does this user own the lock?
                if (userId.equals(userOwningLock)) {
                    objectLockMap.remove(objectLock);
                    log.info("user "+ userId + " has removed lock on "+ objectType + " " + objectName);
                    // broadcast updated lock status for this objectType, objectName
                    ccs.notifyLockStatusUpdate(userId, objectType, objectName, false);
                } else {
                    log.warn("user "+ userId + " tried to remove lock on "+ objectType + " " + objectName +
                            " without owning it.");
                    throw new IsNotLockOwnerException(userOwningLock, objectType, objectName);
                }
            }
        }
    }


    /**
     * Add/remove lock to specified object.
     * If lock is true:
     *      - Add object to lock list, broadcast to all users that a lock for this object was obtained.
     *      - Throw exception if lock already exists for this object
     * If lock is false:
     *      - Remove object from lock list, broadcast to all users that a lock for this object was removed.
     *      - Throw exception if lock is owned by another user
     *
     * @param userId User adding/removing the lock
     * @param objectType Type of object to lock/unlock
     * @param objectNames Names of object to lock/unlock
     * @param lock Whether to add or remove the lock
     *
     * @exception ObjectAlreadyLockedException If lock == true but lock already exists
     * @exception IsNotLockOwnerException If lock == false but lock not owned by userId
     */
    public void updateObjectLock(
            RoledId userId,
            ObjectType objectType,
            Collection<String> objectNames,
            boolean lock
    ) throws ObjectAlreadyLockedException, IsNotLockOwnerException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting updateObjectLock" +
                    " - userId=" + userId +
                    ", objectType=" + objectType +
                    ", objectName=" + objectNames +
                    ", lock=" + lock);
        }
        // request to lock this object?
        if (lock) {
            lockObjects(userId, objectType, objectNames);
        } else {
            // request to unlock this object?
            unlockObjects(userId, objectType, objectNames);
        }
    }

    /**
     * Request to lock object by userId
     * @param userId  the requester
     * @param objectType  objectType
     * @param objectNames  names of object to lock
     *
     * @throws ObjectAlreadyLockedException If any of the objects is already locked
     */
    private void lockObjects(RoledId userId, ObjectType objectType, Collection<String> objectNames)
            throws ObjectAlreadyLockedException {
        synchronized (objectLockMutex) {
            // A set removes duplicate names, so a name listed twice is locked and broadcast only
            // once.
            Set<LockedObject> lockedObjects = new HashSet<>();

            // collect all object locks
            objectNames.stream().forEach((objectName) -> {
                LockedObject objectLock = new LockedObject(objectType, objectName);
                lockedObjects.add(objectLock);
            });

            // check if the lock is not free
            LockedObject lockedObject = lockedObjects.stream().filter(objectLockMap::containsKey).findFirst().orElse(null);

            if (lockedObject != null) {
                RoledId userOwningLock = objectLockMap.get(lockedObject);
                // abort transaction
                log.warn("user " + userId + " tried to obtain a lock on " + objectType + " " + lockedObject.getObjectId() +
                        " but user " + userOwningLock + " already owns the lock.");
                throw new ObjectAlreadyLockedException(userOwningLock, objectType, lockedObject.getObjectId());
            } else {
                // An empty name collection locks nothing and sends no notifications.
                for (LockedObject objectLock : lockedObjects) {
                    // lock object
                    objectLockMap.put(objectLock, userId);

                    log.info(userId + " has obtained a lock on " + objectType + " " + objectLock.getObjectId());
                    // broadcast updated lock status for this objectType, objectId
                    ccs.notifyLockStatusUpdate(userId, objectType, objectLock.getObjectId(), true);
                }
            }
        }

    }

    /**
     * Release lock to object by userId
     * @param userId  the requester
     * @param objectType  objectType
     * @param objectNames  names of object to unlock
     *
     * @exception IsNotLockOwnerException If lock != true but requestor userId not lock owner.
     */
    private void unlockObjects(RoledId userId, ObjectType objectType, Collection<String> objectNames)
            throws IsNotLockOwnerException {
        synchronized (objectLockMutex) {
            Set<LockedObject> locks = new HashSet<>();

            // collect all object locks
            objectNames.stream().forEach((objectName) -> {
                LockedObject objectLock = new LockedObject(objectType, objectName);
                locks.add(objectLock);
            });

            // collect all existed locks
            Collection<LockedObject> existLocks = locks.stream().filter(objectLockMap::containsKey).
                    collect(Collectors.toList());

            // does this user own the locks?
            for (LockedObject lockObject : existLocks) {
                RoledId userOwningLock = objectLockMap.get(lockObject);
                if (!userOwningLock.equals(userId)) {
                    log.warn("user " + userId + " tried to remove lock on " + objectType + " " + lockObject.getObjectId() +
                            " without owning it.");
                    throw new IsNotLockOwnerException(userOwningLock, objectType, lockObject.getObjectId());
                }
            }

            //now unlock all
            for (LockedObject lockObject : existLocks) {
                objectLockMap.remove(lockObject);
                log.info("user " + userId + " has removed lock on " + objectType + " " + lockObject.getObjectId());
                // broadcast updated lock status for this objectType, objectName
                ccs.notifyLockStatusUpdate(userId, objectType, lockObject.getObjectId(), false);
            }
        }
    }

    /**
     * Retrieve list of existing object locks.
     *
     * @return Map
     */
    Map<LockedObject, RoledId> getExistingObjectLocks() {
        if (log.isDebugEnabled()) {
            log.debug("Attempting getExistingObjectLocks");
        }
        // Returns the live map, not a copy. Callers that iterate it must hold objectLockMutex or
        // risk concurrent modification.
        return objectLockMap;
    }

    /**
     * Remove all object locks for specified user during logout.
     *
     * @param userId User to remove object locks for.
     */
    void removeAllObjectLocksForUser(RoledId userId) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting removeAllObjectLocksForUser"
                    + " - userId=" + userId);
        }
        // Removed key while iterating through an iterator over the keys would result in a
        // concurrent modification exception so we need to clone the list first
        synchronized (objectLockMutex) {
            ArrayList<LockedObject> al = new ArrayList<>(objectLockMap.keySet());

            // iterate through the list of all locks
            for (LockedObject lockedObject : al) {
                RoledId lockOwner = objectLockMap.get(lockedObject);
                // does this user own the lock?
                if (lockOwner != null && lockOwner.equals(userId)) {
                    // Each lock is removed on its own, so a failure on one is logged and the rest
                    // are still released.
                    try {
                        // request to unlock this object type, objectKey
                        updateObjectLock(userId, lockedObject.getObjectType(), lockedObject.getObjectId(), false);
                    } catch (Exception e) {
                        log.error("Error while removing lock on "+ lockedObject + " for user " + userId + " during logout", e);
                    }
                }
            }
        }
    }

    /**
     * Show list of locks
     *
     * @return String
     */
    String showObjectLocks() {
        log.debug("Attempting showObjectLocks");
        StringBuffer buf = new StringBuffer();
        // sort the locks by object type
        TreeMap<ObjectType, List<Pair<String, RoledId>>> map = new TreeMap<>();
        // Only the copy into the local map is done under the mutex; the HTML is built after the
        // mutex is released.
        synchronized (objectLockMutex) {
            for (LockedObject lockedObject : objectLockMap.keySet()) {
                ObjectType objectType = lockedObject.getObjectType();
                String objectName = lockedObject.getObjectId();
                // get object lock
                RoledId lockOwner = objectLockMap.get(lockedObject);
                // have locks for this object type been added yet?
                List<Pair<String, RoledId>> objectTypeList = map.get(objectType);
                if (objectTypeList == null) {
                    // nope, add empty list
                    map.put(objectType, objectTypeList = new ArrayList<>());
                }
                // add object lock to list for this object type
                Pair<String, RoledId> lock = Pair.make(objectName, lockOwner);
                objectTypeList.add(lock);
            }
        }
        // build the report
        buf.append("<b>Object lock map contains " + map.size() + " locks.<br>");
        buf.append("<blockquote>");
        for (Map.Entry<ObjectType, List<Pair<String, RoledId>>> entry : map.entrySet()) {
            ObjectType objectType = entry.getKey();
            List<Pair<String, RoledId>> objectTypeList = entry.getValue();
            // build section for this object type
            buf.append("<br><b>");
            buf.append(objectType + ": " + objectTypeList.size() + " locks");
            buf.append("<blockquote>");
            for (Pair<String, RoledId> lock: objectTypeList) {
                // build block here for this object
                buf.append("<b>object id:" + lock.first + "</b>, owner:" + lock.second + "<br>");
            }
            buf.append("</blockquote>");
        }
        buf.append("</blockquote>");
        return (buf.toString());
    }

    /**
     * Remove object lock owned by the given user.
     *
     * @param userId  user who owns the lock
     * @param objectType  type of the locked object
     * @param objectName  name of the locked object
     * @return String with results of removal
     */
    String removeObjectLock(RoledId userId, ObjectType objectType, String objectName) {
        if (log.isDebugEnabled()) {
            log.debug("Attempting removeObjectLock"
                    + " - userId=" + userId + ", objectType=" + objectType + ", objectName=" + objectName);
        }
        try {
            // request to unlock the object
            updateObjectLock(userId, objectType, objectName, false);
            // The user name is looked up only after a successful unlock, so it appears only in the
            // success text.
            String username = LocalHomes.getUserMainHome(false).findByPrimaryKey(userId.getUserId()).getName();
            return "Removed object lock by " + username + "@" + userId.getRole() +
                    " on " + objectType + " " + objectName;
        } catch (Exception e) {
            // Any failure, including a wrong owner or a failed user lookup, comes back as the
            // exception message instead of being thrown.
            return e.getMessage();
        }
    }
}
