/*
 * Keeps the named objects of one ObjectType in memory, indexed by id and by name, and tells
 * registered listeners which objects were added, updated or removed. The write paths (init,
 * update, flushUpdates, remove, clear) change both maps while holding the id map's lock and
 * collect the affected objects. Outside that lock they pass those objects to fireStorageChanged,
 * which skips empty batches. Between cacheUpdates and flushUpdates, updates are parked in a
 * separate cache keyed by id and reach the maps and the listeners in one batch on flush. Readers
 * get snapshot copies or single lookups.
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

/**
 * Class that represents a storage of objects
 */
public class ObjectStorageImpl<T extends NamedIdObject<Long>> implements ObjectStorage<T>
{
    private static final Logger LOG = Logger.getLogger(ObjectStorageImpl.class);

    /**
     * This is the primary index. It wraps the map the constructor is given, so that map's key
     * order sets the order of getIDs and getValues, which is ascending ids for the default
     * TreeMap. Its lock also guards namedObjects, cache and cacheUpdates.
     */
    private final Map<Long, T> objects;
    /**
     * This is the secondary index by name. Objects with a null name are never entered. When names
     * are equal under the map's comparator, the entry points to the object written last.
     */
    private final Map<String, T> namedObjects;

    private final ObjectType objectType;
    /**
     * getName returns this for a null id, and for id 0 when no object 0 is stored.
     */
    private final String nameForNullId;

    /**
     * Holds updates parked while cacheUpdates is true. A later update of the same id replaces the
     * earlier one, so a flush applies only the last value per id, in ascending id order.
     */
    private final Map<Long, T> cache = Collections.synchronizedMap(new TreeMap<Long, T>());

    private boolean cacheUpdates = false;

    /**
     * Strong listeners are guarded by the monitor of this storage, not by the id map's lock.
     */
    private final List<ObjectStorageChangeListener<? super T>> listeners = new ArrayList<ObjectStorageChangeListener<? super T>>();
    /**
     * These listeners are kept only as weak keys, so one that nothing else references drops out
     * without a call to removeWeakListener. The map is guarded by its own monitor.
     */
    private final WeakHashMap<ObjectStorageChangeListener<? super T>, Boolean> weakListeners =
        new WeakHashMap<ObjectStorageChangeListener<? super T>, Boolean>();

    public ObjectStorageImpl(ObjectType objectType)
    {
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

    /**
     * The given map is wrapped by Collections.synchronizedMap, not copied, so writes through this
     * storage also show up in the caller's map.
     */
    public ObjectStorageImpl(ObjectType objectType, String nameForNullId, Map<Long, T> objects)
    {
        this.objectType = objectType;
        this.nameForNullId = nameForNullId;
        this.objects = Collections.synchronizedMap(objects);
        this.namedObjects = Collections.synchronizedMap(new TreeMap<String, T>());
    }

    /**
     * Same as the public four-argument constructor, except that name lookups in namedObjects use
     * the given comparator.
     */
    private ObjectStorageImpl(ObjectType objectType, String nameForNullId,
            Map<Long, T> objects, Comparator<String> nameComparator)
    {
        this.objectType = objectType;
        this.nameForNullId = nameForNullId;
        this.objects = Collections.synchronizedMap(objects);
        this.namedObjects = Collections.synchronizedMap(new TreeMap<String, T>(nameComparator));
    }

    /**
     * In the returned storage, findByName and findIdByName ignore letter case. So "Sales" and
     * "sales" resolve to one entry, and only the one written last stays indexed.
     */
    public static <T extends NamedIdObject<Long>> ObjectStorage<T> createCiSearchByNameObjectStorage(
            ObjectType objectType) {
        return new ObjectStorageImpl<>(objectType, null,
                new TreeMap<Long, T>(), String::compareToIgnoreCase);
    }

    public void init(T value)
    {
        init(Collections.singleton(value));
    }

    /**
     * Adds only ids that are not already stored, and keeps the given instances themselves rather
     * than copies. Present ids are left untouched and not reported. Example: with ids {1,2}
     * stored, init of ids 2 and 3 adds only 3 and fires one UPDATE event holding that object.
     * Unlike update, init ignores cacheUpdates.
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
     * After this call, each update only fills the cache and fires nothing until flushUpdates.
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
            // The flag is cleared before doUpdate runs so that doUpdate writes the parked values
            // instead of parking them again. Its nested synchronized block reenters the same lock.
            // Listeners receive copies of the flushed values.
            cacheUpdates = false;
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

    /**
     * Updates 'objects' with new values for them, notifies all the listeners about the
     * actually changed objects.
     */
    public void update(Collection<T> values, final boolean copyInstances)
    {
        // With copyInstances true, listeners get fresh copies of the values; with false, they get
        // the caller's own instances. While updates are being cached, doUpdate returns an empty
        // batch, so no event fires.
        if (LOG.isDebugEnabled())
            LOG.debug("Attempting to update " + values.size() + " object(s) of type " + getObjectType());

        Collection<T> changed = doUpdate(values, copyInstances);
        fireStorageChanged(changed, ObjectStorageChangeEvent.Action.UPDATE);
    }

    /**
     * Updates 'objects' with new values for them, or caches the values while updates are being cached;
     * returns the actually changed objects.
     */
    @SuppressWarnings("unchecked")
    private Collection<T> doUpdate(Collection<T> values, final boolean copyInstances)
    {
        // Each value is stored as a copy, so later changes to the caller's instance do not reach
        // the storage. On a rename, the old name entry is removed before the new one is added: id
        // 7 renamed from "A" to "B" leaves only "B". A null new name just removes the old entry.
        // Parked values are not copied here; they are copied when flushUpdates sends them back
        // through.
        final Collection<T> changed = new ArrayList<T>(values.size());

        synchronized (objects)
        {
            if (cacheUpdates)
            {
                for (T value : values)
                {
                    cache.put(value.getId(), value);
                }
            }
            else
            {
                for (T value : values)
                {
                    final T copy = SerializableObject.copy(value);
                    final T oldObject = objects.put(value.getId(), copy);
                    if (oldObject != null && oldObject.getName() != null && !oldObject.getName().equals(value.getName()))
                    {
                        namedObjects.remove(oldObject.getName());
                    }
                    if (value.getName() != null)
                    {
                        namedObjects.put(value.getName(), copy);
                    }
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("old object: " + oldObject);
                        LOG.debug("new object: " + value);
                    }
                    changed.add(copyInstances ? SerializableObject.copy(value) : value);
                }
            }
        }
        if (LOG.isDebugEnabled())
            LOG.debug("Updated " + changed.size() + " object(s) of type " + getObjectType());
        return changed;
    }
    
    /**
     * Removes the indicated objects and notifies all the listeners
     */
    private void remove(Collection<Long> ids, ObjectStorageChangeEvent.Action action, RoledId user)
    {
        // Ids with no stored object are skipped. Listeners receive the stored instances that were
        // removed, and no event fires when none of the ids was present.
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
                    {
                        namedObjects.remove(object.getName());
                    }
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
        // Works on a snapshot of the ids and fires a single CLEAR event with a null user.
        remove(getIDs(), ObjectStorageChangeEvent.Action.CLEAR, null);
    }

    public String getName(Long id)
    {
        return fixUnknown(id);
    }

    public String getExistingName(Long id)
    {
        // Unlike getName, this returns null for a missing object or an object without a name.
        T value = findById(id);
        return value != null ? value.getName() : null;
    }

    public Collection<Long> getIDs()
    {
        synchronized (objects)
        {
            // The copy is taken under the lock because iterating a synchronized map's key set is
            // not guarded by the map itself. The LinkedHashSet keeps the map's key order.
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

    /**
     * Get number of elements.
     *
     * @return number of elements
     */
    public int size() {
        // This is one call on the synchronized map, so it needs no extra block.
        return objects.size();
    }

    public List<Long> getIDsSortedByName()
    {
        return getIDsSortedByName(getIDs());
    }

    public List<Long> getIDsSortedByName(Collection<Long> ids)
    {
        List<Long> idsSorted = new ArrayList<Long>(ids);
        Collections.sort(idsSorted, new Comparator<Long>()
        {
            public int compare(Long id1, Long id2)
            {
                // Compares the values returned by getName. Missing ids and nameless objects
                // therefore sort by the unknown-name string, and a null or 0 id sorts by
                // nameForNullId when that is set.
                return StringComparator.comparator().compare(getName(id1), getName(id2));
            }
        });
        return idsSorted;
    }

    public List<Long> selectIDsSortedByName(Filter<T> filter)
    {
        List<Long> idsSortedByName = getIDsSortedByName();
        List<Long> result = new ArrayList<Long>(idsSortedByName.size());
        // A null filter yields an empty list, not every id.
        if (filter != null)
        {
            for(Long id : idsSortedByName)
            {
                T t = findById(id);
                if (filter.verify(t))
                    result.add(id);
            }
        }
        return result;
    }    
    
    public Collection<String> getNamesSortedByName(Collection<Long> ids)
    {
        // The result maps each id to getName through the getter, in the order given by
        // getIDsSortedByName.
        return CollectionDecorator.create(getIDsSortedByName(ids), new Getter<Long, String>()
        {
            public String get(Long obj) throws RuntimeException
            {
                return getName(obj);
            }
        });
    }

    public List<Long> getIDsSortedByTypeAndName(Comparator<? super T> comparator)
    {
        return getIDsSortedByTypeAndName(getIDs(), comparator);
    }


    public List<Long> getIDsSortedByTypeAndName(Collection<Long> ids, final Comparator<? super T> comparator)
    {
        // Only DISPOSITION storages sort the stored objects with the caller's comparator. Every
        // other type sorts by name and ignores the comparator.
        if (objectType == ObjectType.DISPOSITION)
        {
            List<Long> idsSorted = new ArrayList<Long>(ids);
            Collections.sort(idsSorted, new Comparator<Long>()
            {
                public int compare(Long id1, Long id2)
                {

                    T v1 = objects.get(id1);
                    T v2 = objects.get(id2);
                    // A missing object sorts before any stored one; two missing ones are equal.
                    if (v1 == null) return v2 == null ? 0 : -1;
                    if (v2 == null) return 1;
                    return comparator.compare(v1, v2);
                }
            });
            return idsSorted;
        }
        else
        {
            return getIDsSortedByName(ids);
        }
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

    public <F extends Predicate<? super T>> List<T> select(F filter)
    {
        synchronized (objects)
        {
            // CollectionUtils.select iterates the live values view, so it runs under the map's
            // lock. The result is a new list.
            return new ArrayList<T>(CollectionUtils.select(objects.values(), filter));
        }
    }

    public Collection<T> findByIds(Collection<Long> ids)
    {
        ArrayList<T> result = new ArrayList<T>();
        for (Long id : ids)
        {
            // Ids without a stored object, including null, are dropped, so the result can be
            // shorter than ids.
            T object = findById(id);
            if (object != null)
            {
                result.add(object);
            }
        }
        return result;
    }

    public T findById(Long id)
    {
        // A null id returns null without reaching the map, because the default TreeMap throws on a
        // null key.
        return id != null ? objects.get(id) : null;
    }

    public Long findIdByName(String name)
    {
        T obj = findByName(name);
        return obj != null ? obj.getId() : null;
    }

    public T findByName(String name)
    {
        // Uses the same null guard for names. In a case-insensitive storage the lookup ignores
        // case.
        return name != null ? namedObjects.get(name) : null;
    }

    public Collection<T> findByNamePattern(String namePattern) throws PatternSyntaxException
    {
        // A value with a null name never matches. The match must cover the whole name.
        Pattern regexpPattern = Pattern.compile(namePattern);
        // Filters a private copy of the values, so the storage is left unchanged. An invalid
        // pattern throws from Pattern.compile before any copy is made.
        Collection<T> values = new ArrayList<T>(getValues());
        for (Iterator<T> iter = values.iterator(); iter.hasNext();)
        {
            T value = iter.next();
            if (value.getName() == null || !regexpPattern.matcher(value.getName()).matches())
            {
                iter.remove();
            }
        }
        return values;
    }

    public synchronized void addChangeListener(ObjectStorageChangeListener<? super T> listener)
    {
        // A repeated registration is ignored, so this list calls a listener at most once per
        // event.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public synchronized void removeChangeListener(ObjectStorageChangeListener<? super T> listener)
    {
        if (listeners.contains(listener))
        {
            listeners.remove(listener);
        }
    }

    public void addWeakListener(ObjectStorageChangeListener<? super T> weakListener)
    {
        synchronized (weakListeners)
        {
            // Registering twice keeps one entry. A listener that is also in the strong list is
            // called twice per event.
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
        if (!values.isEmpty())
        {
            ObjectStorageChangeEvent<T> event =
                new ObjectStorageChangeEvent<T>(this, action, Collections.unmodifiableCollection(values));
            // Both listener sets are copied under their own locks, and the listeners are then
            // called with no lock held. A listener can therefore call back into this storage or
            // change the listener sets during delivery. Strong listeners run in registration
            // order, and the weak ones follow in no set order.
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
                // A listener of a supertype of T takes the event of T: the cast only widens it.
                ((ObjectStorageChangeListener<T>) objectStorageChangeListener).onObjectStorageChanged(event);
            }
        }
    }

    private String fixUnknown(Long id)
    {
        T value = findById(id);
        // By operator precedence the middle test reads as id == null || (id == 0 && nameForNullId
        // != null). Example with nameForNullId "None" and no object 0 stored: ids null and 0 give
        // "None", while id 5 with no object gives UNKNOWN_STRING. Without nameForNullId, a null id
        // yields null here, and the last line turns that into UNKNOWN_STRING.
        String result = value != null ? value.getName()
            : id == null || id == 0 && nameForNullId != null  ? nameForNullId
            : UserFormatConstants.UNKNOWN_STRING;

        return result != null ? result : UserFormatConstants.UNKNOWN_STRING;
    }

    @Override
    public String toString()
    {
        // The object type is appended so that log lines tell storages of different types apart.
        return super.toString() + "$" + objectType.toString();
    }

}
