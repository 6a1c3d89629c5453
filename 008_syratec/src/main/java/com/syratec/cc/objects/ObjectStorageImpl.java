/*
 * Keeps objects of one ObjectType in memory, indexed by Long id in a synchronized map and by name
 * in a second synchronized TreeMap, and tells listeners about each batch change. init adds only
 * ids not yet stored, update replaces entries with the result of SerializableObject.copy and keeps
 * the name index in step, and remove and clear drop entries from both maps. Between cacheUpdates
 * and flushUpdates, updates are parked per id, so repeated updates to one id collapse into the
 * last value and flushUpdates sends a single event. Writers lock on the objects map, the listener
 * lists have their own locks, and events fire after the objects lock is released.
 */
package com.syratec.cc.objects;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.utils.StringComparator;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.helper.Filter;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.Getter;
import com.syratec.util.SerializableObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;
import org.jboss.logging.Logger;

public class ObjectStorageImpl<T extends NamedIdObject<Long>> implements ObjectStorage<T>
{
    private final static Logger LOG = Logger.getLogger(ObjectStorageImpl.class);

    /**
     * Primary id-to-object map; compound steps lock on it so that the name index, the cache and
     * the cacheUpdates flag stay consistent with it.
     */
    private final Map<Long, T> objects;
    /**
     * A name maps to one object only, so when two stored objects share a name, findByName returns
     * whichever was put last.
     */
    private final Map<String, T> namedObjects = Collections.synchronizedMap(new TreeMap<String, T>());
    private final ObjectType objectType;
    /**
     * Returned by getName for a null or zero id that has no stored object; when null, such ids get
     * the unknown string instead.
     */
    private final String nameForNullId;


    /**
     * Holds updates while caching is on; it is keyed by id, so a later update for the same id
     * replaces the earlier one.
     */
    private final Map<Long, T> cache = Collections.synchronizedMap(new TreeMap<Long, T>());
    /**
     * Read and written only while holding the objects lock.
     */
    private boolean cacheUpdates = false;

    public ObjectStorageImpl(ObjectType objectType)
    {
        // Defaults to a TreeMap, so ids iterate in ascending order.
        this(objectType, null, new TreeMap<Long, T>());
    }

    public ObjectStorageImpl(ObjectType objectType, String nameForNullId)
    {
        this(objectType, nameForNullId, new TreeMap<Long, T>());
    }

    public ObjectStorageImpl(ObjectType objectType, Map<Long, T> objects)
    {
        this(objectType, null, objects);
    }

    public ObjectStorageImpl(ObjectType objectType, String nameForNullId, Map<Long, T> objects)
    {
        this.objectType = objectType;
        this.nameForNullId = nameForNullId;
        // The caller's map is wrapped rather than copied, and entries already in it are never
        // added to namedObjects, so findByName misses them until they pass through init or update.
        this.objects = Collections.synchronizedMap(objects);
    }

    public void init(T value)
    {
        init(Collections.singleton(value));
    }

    /**
     * Stores values whose id is absent, as given and without copying; existing ids keep their
     * stored object. Listeners get one UPDATE event listing only the newly added values, or none
     * if every id was already present.
     */
    public void init(Collection<T> values)
    {
        if (LOG.isDebugEnabled())
            LOG.debug("Attempting to init " + values.size() + " object(s) of type " + getObjectType());

        Collection<T> changed = new ArrayList<T>(values.size());
        synchronized (objects)
        {
            for (T value : values)
            {
                T oldObject = objects.get(value.getId());
                if (oldObject == null)
                {
                    LOG.trace("new object: " + value);
                    objects.put(value.getId(), value);
                    if (value.getName() != null)
                        namedObjects.put(value.getName(), value);
                    changed.add(value);
                }
            }
        }

        if (LOG.isDebugEnabled())
            LOG.debug("Initiated " + changed.size() + " object(s) of type " + getObjectType());

        fireStorageChanged(changed, ObjectStorageChangeEvent.Action.UPDATE);
    }

    /**
     * Must be paired with flushUpdates; until then, updated values stay in cache and never reach
     * the objects map.
     */
    public void cacheUpdates()
    {
        synchronized (objects)
        {
            cacheUpdates = true;
        }
    }

    public void flushUpdates()
    {
        Collection<T> changed;
        synchronized (objects)
        {
            // The flag is cleared before doUpdate so the cached values take the normal store path
            // instead of being cached again.
            cacheUpdates = false;
            // Cached values are applied with copyInstances true, whatever the original calls asked
            // for. Example: update(a1) then update(a2) for id 7 while caching, then flush, stores
            // a2 and fires one event with one element.
            changed = doUpdate(cache.values(), true);
            cache.clear();
        }
        fireStorageChanged(changed, ObjectStorageChangeEvent.Action.UPDATE);
    }

    public void update(T value)
    {
        update(Collections.singleton(value));
    }

    public void update(Collection<T> values)
    {
        update(values, true);
    }

    public void update(Collection<T> values, boolean copyInstances)
    {
        if (LOG.isDebugEnabled())
            LOG.debug("Attempting to update " + values.size() + " object(s) of type " + getObjectType());
        fireStorageChanged(doUpdate(values, copyInstances), ObjectStorageChangeEvent.Action.UPDATE);
    }

    private Collection<T> doUpdate(Collection<T> values, boolean copyInstances)
    {
        Collection<T> changed = new ArrayList<T>(values.size());
        synchronized (objects)
        {
            // While caching, values go uncopied into cache and changed stays empty, so update
            // fires no event.
            if (cacheUpdates)
            {
                for (T value : values)
                    cache.put(value.getId(), value);
            }
            else
            {
                for (T value : values)
                {
                    // The map holds this copy, not the caller's instance, and the name index below
                    // points at the same copy, so findById and findByName agree.
                    T copy = (T) SerializableObject.copy(value);
                    T oldObject = objects.put(value.getId(), copy);
                    // On a rename, the old name entry is dropped; if the new name is null, the
                    // object simply leaves the name index.
                    if (oldObject != null && oldObject.getName() != null && !oldObject.getName().equals(value.getName()))
                    {
                        namedObjects.remove(oldObject.getName());
                    }
                    if (value.getName() != null)
                    {
                        namedObjects.put(value.getName(), copy);
                    }
                    LOG.debug("old object: " + oldObject);
                    LOG.debug("new object: " + value);
                    // Listeners get a fresh SerializableObject.copy result when copyInstances is
                    // true, or the caller's instance otherwise, rather than the object now held in
                    // the map.
                    changed.add(copyInstances ? (T) SerializableObject.copy(value) : value);
                }
            }
        }
        if (LOG.isDebugEnabled())
            LOG.debug("Updated " + changed.size() + " object(s) of type " + getObjectType());

        return changed;
    }

    /**
     * Ids with no stored object are skipped silently. The event carries only the objects actually
     * removed, with the given action (REMOVE or CLEAR), and user is used only in log messages.
     */
    private void remove(Collection<Long> ids, ObjectStorageChangeEvent.Action action, RoledId user)
    {
        if (LOG.isDebugEnabled())
            LOG.debug("Attempting to remove " + ids.size() + " object(s) of type " + getObjectType() + " by " + user);

        Collection<T> removed = new ArrayList<T>(ids.size());
        synchronized (objects)
        {
            for (Long id : ids)
            {
                T object = objects.remove(id);
                if (object != null)
                {
                    if (object.getName() != null)
                        namedObjects.remove(object.getName());
                    removed.add(object);
                }
            }
        }

        if (LOG.isDebugEnabled())
            LOG.debug("Removed " + removed.size() + " object(s) of type " + getObjectType() + " by " + user);

        fireStorageChanged(removed, action);
    }

    public void remove(Long id, RoledId user)
    {
        remove(Collections.singleton(id), user);
    }

    public void remove(Collection<Long> ids, RoledId user)
    {
        remove(ids, ObjectStorageChangeEvent.Action.REMOVE, user);
    }

    public void clear()
    {
        // Works from an id snapshot taken before removal, so objects added concurrently afterwards
        // survive. Fires one CLEAR event, with a null user.
        remove(getIDs(), ObjectStorageChangeEvent.Action.CLEAR, null);
    }

    /**
     * Never returns null; unknown ids and unnamed objects fall back through fixUnknown.
     */
    public String getName(Long id)
    {
        return fixUnknown(id);
    }

    /**
     * Unlike getName, this returns null for unknown ids and for stored objects without a name.
     */
    public String getExistingName(Long id)
    {
        T value = findById(id);
        return value != null ? value.getName() : null;
    }

    /**
     * The snapshot is copied under the lock and is read-only, so callers can iterate it without
     * locking and later changes do not affect it.
     */
    public Collection<Long> getIDs()
    {
        synchronized (objects)
        {
            return Collections.unmodifiableSet(new LinkedHashSet<Long>(objects.keySet()));
        }
    }

    public Collection<T> getValues()
    {
        synchronized (objects)
        {
            return Collections.unmodifiableCollection(new ArrayList<T>(objects.values()));
        }
    }

    public int size()
    {
        return objects.size();
    }

    public List<Long> getIDsSortedByName()
    {
        return getIDsSortedByName(getIDs());
    }

    /**
     * Compares the display names from getName, so ids with no stored object sort by the unknown
     * string or by nameForNullId rather than failing.
     */
    public List<Long> getIDsSortedByName(Collection<Long> ids)
    {
        List<Long> idsSorted = new ArrayList<Long>(ids);
        Collections.sort(idsSorted, new Comparator<Long>()
        {
            public int compare(Long id1, Long id2)
            {
                return StringComparator.comparator().compare(getName(id1), getName(id2));
            }
        });
        return idsSorted;
    }

    /**
     * A null filter yields an empty list, not all ids. The filter can receive null when an id is
     * removed between the snapshot and findById.
     */
    public List<Long> selectIDsSortedByName(Filter<T> filter)
    {
        List<Long> idsSortedByName = getIDsSortedByName();
        List<Long> result = new ArrayList<Long>(idsSortedByName.size());
        if (filter!=null)
        {
            for (Long id : idsSortedByName)
            {
                if (filter.verify(findById(id)))
                    result.add(id);
            }
        }
        return result;
    }

    /**
     * Names come from getName, so unknown ids appear as the fallback string.
     */
    public Collection<String> getNamesSortedByName(Collection<Long> ids)
    {
        return CollectionDecorator.create(getIDsSortedByName(ids), new Getter<Long, String>()
        {
            public String get(Long obj) throws RuntimeException
            {
                return getName(obj);
            }
        });
    }

    public List<Long> getIDsSortedByTypeAndName(final Comparator<? super T> comparator)
    {
        return getIDsSortedByTypeAndName(getIDs(), comparator);
    }

    public List<Long> getIDsSortedByTypeAndName(Collection<Long> ids, final Comparator<? super T> comparator)
    {
        // Only DISPOSITION storage uses the caller's comparator; every other type ignores it and
        // sorts by name.
        if (objectType == ObjectType.DISPOSITION)
        {
            List<Long> idsSorted = new ArrayList<Long>(ids);
            Collections.sort(idsSorted, new Comparator<Long>()
            {
                public int compare(Long id1, Long id2)
                {
                    T v1 = objects.get(id1);
                    T v2 = objects.get(id2);
                    // An id with no stored object sorts first.
                    if (v1 == null)
                        return v2 == null ? 0 : -1;
                    else if (v2 == null)
                        return 1;
                    else
                        return comparator.compare(v1, v2);
                }
            });
            return idsSorted;
        }
        else
            return getIDsSortedByName(ids);
    }

    public Collection<String> getNamesSortedByTypeAndName(Collection<Long> ids, final Comparator<? super T> comparator)
    {
        return CollectionDecorator.create(getIDsSortedByTypeAndName(ids, comparator), new Getter<Long, String>()
        {
            public String get(Long obj) throws RuntimeException
            {
                return getName(obj);
            }
        });
    }

    /**
     * The predicate runs while the objects lock is held, so a slow predicate blocks writers; the
     * result is a new, modifiable list.
     */
    public <F extends Predicate<? super T>> List<T> select(F filter)
    {
        synchronized (objects)
        {
            return new ArrayList<T>(CollectionUtils.select(objects.values(), filter));
        }
    }

    /**
     * Null and unknown ids are skipped, so the result can be shorter than ids; it follows the
     * iteration order of ids.
     */
    public Collection<T> findByIds(Collection<Long> ids)
    {
        ArrayList<T> result = new ArrayList<T>();
        for (Long id : ids)
        {
            T object = findById(id);
            if (object != null)
                result.add(object);
        }
        return result;
    }

    public T findById(Long id) {
        return (id == null) ? null : objects.get(id);
    }

    public Long findIdByName(String name) {
        T obj = findByName(name);
        return obj != null ? obj.getId() : null;
    }

    /**
     * Exact lookup in the name index, which holds only objects that went through init or update.
     */
    public T findByName(String name) {
        return (name == null) ? null: namedObjects.get(name);
    }

    /**
     * The whole name must match, because matches is used: "Ab.*" matches "Abc", but "b" does not.
     * Unnamed objects are excluded, and an invalid pattern throws before any values are read.
     */
    public Collection<T> findByNamePattern(String namePattern)
      throws PatternSyntaxException
    {
        Pattern regexpPattern = Pattern.compile(namePattern);
        Collection<T> values = new ArrayList<T>(getValues());
        Iterator<T> iter = values.iterator();
        while (iter.hasNext())
        {
            T value = iter.next();
            if (value.getName() == null || !regexpPattern.matcher(value.getName()).matches())
                iter.remove();
        }
        return values;
    }

    /**
     * listeners is guarded by this object's monitor; weakListeners is guarded by its own lock, and
     * its entries vanish once a listener is no longer reachable elsewhere.
     */
    private final List<ObjectStorageChangeListener<? super T>> listeners = new ArrayList<ObjectStorageChangeListener<? super T>>();
    private final WeakHashMap<ObjectStorageChangeListener<? super T>, Boolean> weakListeners = new WeakHashMap<ObjectStorageChangeListener<? super T>, Boolean>();

    /**
     * Repeated adds of an equal listener are ignored.
     */
    public synchronized void addChangeListener(ObjectStorageChangeListener<? super T> listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeChangeListener(ObjectStorageChangeListener<? super T> listener)
    {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    /**
     * The storage does not keep the listener alive, so the caller must hold a reference. A
     * listener registered both ways is called twice per event.
     */
    public void addWeakListener(ObjectStorageChangeListener<? super T> weakListener)
    {
        synchronized (weakListeners)
        {
            weakListeners.put(weakListener, Boolean.TRUE);
        }
    }

    public void removeWeakListener(ObjectStorageChangeListener<? super T> weakListener)
    {
        synchronized (weakListeners)
        {
            weakListeners.remove(weakListener);
        }
    }

    public ObjectType getObjectType()
    {
        return objectType;
    }

    private void fireStorageChanged(Collection<T> values, ObjectStorageChangeEvent.Action action)
    {
        // Empty batches fire nothing, which is how caching and no-op inits stay silent.
        if (values.isEmpty()) return;

        ObjectStorageChangeEvent<T> event = new ObjectStorageChangeEvent<T>(this, action, Collections.unmodifiableCollection(values));
        // Listeners are copied under their locks and called after those locks are released, so a
        // listener may register or unregister during dispatch; an exception from one listener
        // stops delivery to the rest.
        List<ObjectStorageChangeListener<? super T>> listenersCopy = new ArrayList<ObjectStorageChangeListener<? super T>>();
        synchronized (this)
        {
            listenersCopy.addAll(listeners);
        }
        synchronized (weakListeners)
        {
            listenersCopy.addAll(weakListeners.keySet());
        }
        for (ObjectStorageChangeListener<? super T> objectStorageChangeListener : listenersCopy)
        {
            objectStorageChangeListener.onObjectStorageChanged(event);
        }
    }

    /**
     * Examples: a stored object with a null name gives the unknown string; absent id 0 with
     * nameForNullId "None" gives "None"; absent id 5 gives the unknown string. A stored id 0 uses
     * its own name.
     */
    private String fixUnknown(Long id)
    {
        T value = findById(id);
        String result = value != null ?
                        value.getName() :
                        (id == null || id == 0l) && nameForNullId != null ?
                        nameForNullId
                        : UserFormatConstants.UNKNOWN_STRING;

        return result != null ? result : UserFormatConstants.UNKNOWN_STRING;
    }

    /**
     * Appends "$" and the object type to the default identity string.
     */
    public String toString()
    {
        return super.toString() + "$" + objectType.toString();
    }
}
