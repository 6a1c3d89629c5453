/*
 * Keeps one partition's objects cache in step with data-controller change events. subscribe
 * registers an inner DCListener for this instance's partitionId. When a modification completes,
 * the listener passes its resources to dataModified, which picks a Finder by resource type. notify
 * then loads the current objects in a joinable transaction and pushes them to
 * CCObjectsCacheManager: a null result removes the cached object under the resource id, and any
 * other collection updates each object. unsubscribe passes the same listener field, so it matches
 * the earlier registration.
 */
package com.syratec.cc.spi;

import com.syratec.cc.interfaces.PDListUtil;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.dc.CRMRecordsResource;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.DCSubscriber;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.ResourceType;
import com.syratec.inf.dc.SumScheduleResource;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.scheduler.sum.SumDBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.jboss.logging.Logger;

public class DataControllerToObjectsCache {

    private static final Logger log = Logger.getLogger(DataControllerToObjectsCache.class);

    private final long partitionId;
    private final CCObjectsCacheManager objectsManager;
    /**
     * Holds one Finder per handled resource type. The map is filled only in the constructor, so
     * events for any other type are skipped.
     */
    private final Map<ResourceType, Finder> finders;
    private final DCListener listener;

    public DataControllerToObjectsCache(long partitionId, CCObjectsCacheManager objectsManager) {
        log.debug("<init>: " + partitionId + ", " + objectsManager);
        this.partitionId = partitionId;
        this.objectsManager = objectsManager;

        this.finders = new EnumMap<ResourceType, Finder>(ResourceType.class);
        finders.put(ResourceType.SUM_SCHEDULE, new SumScheduleFinder(partitionId));
        finders.put(ResourceType.DIAL_LIST, new ListFinder(partitionId));
        finders.put(ResourceType.CRM_RECORDS, new ListByChangedResourcesFinder(partitionId));


        // Start events are ignored. Completion events for a different partition are dropped, and
        // the Long argument is unboxed for the comparison.
        this.listener = new DCListener() {
            public void onDataModificationStarted(Long partitionId, List<? extends Resource> resources) {
            }

            public void onDataModificationCompleted(Long partitionId, List<? extends Resource> resources) {
                if (DataControllerToObjectsCache.this.partitionId == partitionId) {
                    dataModified(resources);
                }
            }
        };
    }

    public void subscribe(DCSubscriber subscriber) {
        log.debug("subscribe(): " + subscriber);
        subscriber.addListener(partitionId, listener);
    }

    public void unsubscribe(DCSubscriber subscriber) {
        log.debug("unsubscribe(): " + subscriber);
        subscriber.removeListener(partitionId, listener);
    }

    private void dataModified(List<? extends Resource> resources) {
        log.debug("dataModified(): resources count: " + (resources == null ? null : resources.size()));
        log.trace("resources: " + resources);
        // Each resource gets its own notify call and transaction, so an exception from one leaves
        // the later resources in the list unprocessed.
        for (Resource resource : resources) {
            Finder finder = finders.get(resource.getType());
            if (null != finder) {
                notify(finder, resource);
            }
        }
    }

    private void notify(Finder finder, Resource resource) {
        log.trace("notify(): " + finder + ", " + resource);
        // The transaction is begun before the lookup, so the finder's reads and the cache changes
        // share it. end in the finally block runs whether or not commit was reached.
        final Transaction tx = TransactionUtils.beginJoinableTransaction();
        try {
            Collection<? extends NamedIdObject<Long>> objects =
                    finder.findObjects(resource);
            if (log.isTraceEnabled()) {
                log.trace("found objects: " + objects);
            }
            // A null result means the object no longer exists, so the entry keyed by the resource
            // id is removed. An empty collection changes nothing.
            if (objects == null) {
                objectsManager.remove(finder.getObjectType(), resource.getId(), null);
            } else {
                for (NamedIdObject<Long> object : objects) {
                    objectsManager.update(finder.getObjectType(), object);
                }
            }

            tx.commit();
        } catch (Exception e) {
            // Any failure, including a finder's EJBException or IllegalArgumentException, skips
            // the commit and is rethrown wrapped in an EJBException.
            log.error(e);
            log.trace("", e);
            throw new EJBException(e);
        }
        finally {
            tx.end();
        }
    }


    /**
     * Returns the schedule with the resource's id as a one-element list, or null when none exists
     * so that notify removes it.
     */
    private static class SumScheduleFinder implements Finder {
        private final long partitionId;

        public SumScheduleFinder(long partitionId) {
            this.partitionId = partitionId;
        }

        @Override
        public ObjectType getObjectType() {
            return ObjectType.SUM_SCHEDULE;
        }

        @Override
        public Collection<SumAppClasses.SumSchedule> findObjects(com.syratec.inf.dc.Resource resource) {
            final SumAppClasses.SumSchedule schedule = SumDBUtils.instance().getSchedule(partitionId, resource.getId());
            if (schedule == null) {
                return null;
            }
            // The cast relies on this finder being registered only under SUM_SCHEDULE. The
            // resource's data, when present, is stored on the loaded schedule as the ATTR_REPORT
            // attribute.
            final SumScheduleResource scheduleResource = (SumScheduleResource) resource;
            if (scheduleResource.getData() != null) {
                schedule.setAttribute("ATTR_REPORT", scheduleResource.getData());
            }
            return Arrays.asList(schedule);
        }
    }

    private static class ListFinder implements Finder {
        private final long partitionId;

        public ListFinder(long partitionId) {
            this.partitionId = partitionId;
        }

        @Override
        public ObjectType getObjectType() {
            return ObjectType.LIST;
        }

        @Override
        public Collection<PDListValue> findObjects(Resource resource) {
                PDListValue list = findList(resource.getId());
                return null == list ? null : Arrays.asList(list);
        }

        /**
         * ObjectNotFoundException becomes null, which notify treats as a deleted list. Any other
         * FinderException is wrapped in an EJBException.
         */
        protected PDListValue findList(Long listId) {
            try {
                return PDListUtil.getLocalHome(partitionId).findByPrimaryKey(listId).getPDListValue();
            } catch (ObjectNotFoundException e) {
                return null;
            } catch (FinderException e) {
                throw new EJBException(e);
            }
        }
    }

    /**
     * Handles CRM record changes, which can touch several lists at once, by collecting the
     * affected list ids from the notifications and loading each list.
     */
    private static class ListByChangedResourcesFinder extends ListFinder {
        public ListByChangedResourcesFinder(long partitionId) {
            super(partitionId);
        }

        @Override
        public Collection<PDListValue> findObjects(Resource resource) {
            // Throws when the data is null or of another type, since instanceof is false for null.
            if (!(resource.getData() instanceof CRMRecordsResource.ChangedResources)) {
                throw new IllegalArgumentException("Resource must have data belonging to ChangedResources class");
            }
            final CRMRecordsResource.ChangedResources data = (CRMRecordsResource.ChangedResources) resource.getData();
            // The set removes duplicates, so notifications for lists 7, 7 and 9 give two lookups.
            // NOT_TOUCHED notifications and list id 0 are skipped.
            final Set<Long> listIds = new HashSet<Long>();
            for (CRMRecordsResource.UpdateNotification notification : data.getNotifications()) {
                if (notification.getListChangeStatus() != CRMRecordsResource.ListChangeStatus.NOT_TOUCHED) {
                    final long listId = notification.getListId();
                    if (listId != 0) {
                        listIds.add(listId);
                    }
                }
            }
            // Lists that are not found are left out. The result is never null, so this finder
            // never causes a removal, and with no affected lists nothing is updated.
            final Collection<PDListValue> lists = new ArrayList<PDListValue>(listIds.size());
            for (long listId : listIds) {
                final PDListValue list = findList(listId);
                if (null != list) {
                    lists.add(list);
                }
            }
            return lists;
        }
    }

    /**
     * Maps a changed resource to its current objects, with null meaning the object is gone.
     */
    private static interface Finder {
        public ObjectType getObjectType();

        public Collection<? extends NamedIdObject<Long>> findObjects(Resource resource);
    }
}
