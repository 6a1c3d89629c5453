/*
 * Forwards ObjectStorage calls to a wrapped parent storage, so objects, caching state and
 * listeners all live in the parent. The two exceptions are getName and getExistingName, which
 * resolve through findById and return null for unknown ids or unnamed objects instead of the
 * parent's fallback names. Sorting and name-list methods still go to the parent, so their names
 * can differ from this proxy's getName. Subclasses reach the parent through the protected field.
 */
package com.syratec.cc.objects;

import com.syratec.cc.interfaces.RoledId;
import com.syratec.helper.Filter;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.collections15.Predicate;

public class ObjectStorageProxy<T extends NamedIdObject<Long>> implements ObjectStorage<T>
{
    /**
     * Not null-checked, so a null parent fails only on the first forwarded call.
     */
    protected final ObjectStorage<T> parentStorage;

    public ObjectStorageProxy( ObjectStorage<T> parentStorage )
    {
        this.parentStorage = parentStorage;
    }

    /**
     * The proxy creates no events; listeners receive whatever the parent fires.
     */
    public void addChangeListener(ObjectStorageChangeListener<? super T> listener)
    {
        parentStorage.addChangeListener(listener);
    }

    public void addWeakListener(ObjectStorageChangeListener<? super T> weakListener)
    {
        parentStorage.addWeakListener(weakListener);
    }

    public void cacheUpdates()
    {
        parentStorage.cacheUpdates();
    }

    public void clear()
    {
        parentStorage.clear();
    }

    public <F extends Predicate<? super T>> List<T> select(F filter)
    {
        return parentStorage.select(filter);
    }

    /**
     * getName below also goes through this method, so a subclass that overrides findById changes
     * the names this proxy returns.
     */
    public T findById(Long id)
    {
        return parentStorage.findById(id);
    }

    public Collection<T> findByIds(Collection<Long> ids)
    {
        return parentStorage.findByIds(ids);
    }

    public T findByName(String name)
    {
        return parentStorage.findByName(name);
    }

    public Collection<T> findByNamePattern(String namePattern) throws PatternSyntaxException
    {
        return parentStorage.findByNamePattern(namePattern);
    }

    public Long findIdByName(String name)
    {
        return parentStorage.findIdByName(name);
    }

    public void flushUpdates()
    {
        parentStorage.flushUpdates();
    }

    public Collection<Long> getIDs()
    {
        return parentStorage.getIDs();
    }

    public List<Long> getIDsSortedByName()
    {
        return parentStorage.getIDsSortedByName();
    }

    public List<Long> getIDsSortedByName(Collection<Long> ids)
    {
        return parentStorage.getIDsSortedByName(ids);
    }

    public List<Long> selectIDsSortedByName(Filter<T> filter) {
        return parentStorage.selectIDsSortedByName(filter);
    }

    public List<Long> getIDsSortedByTypeAndName(Comparator<? super T> comparator)
    {
        return parentStorage.getIDsSortedByTypeAndName(comparator);
    }

    public List<Long> getIDsSortedByTypeAndName(Collection<Long> ids, Comparator<? super T> comparator)
    {
        return parentStorage.getIDsSortedByTypeAndName(ids, comparator);
    }

    /**
     * Returns null, not a fallback name, for unknown ids and unnamed objects.
     */
    public String getName(Long id)
    {
        T v = findById(id);
        return v!=null ? v.getName() : null;
    }

    /**
     * Identical to getName here, since neither one substitutes a fallback.
     */
    public String getExistingName(Long id)
    {
        return getName(id);
    }

    /**
     * Uses the parent's own naming, so unknown ids appear under the parent's fallback string even
     * though getName here would return null.
     */
    public Collection<String> getNamesSortedByName(Collection<Long> ids)
    {
        return parentStorage.getNamesSortedByName(ids);
    }

    public Collection<String> getNamesSortedByTypeAndName(Collection<Long> ids, Comparator<? super T> comparator)
    {
        return parentStorage.getNamesSortedByTypeAndName(ids, comparator);
    }

    public ObjectType getObjectType()
    {
        return parentStorage.getObjectType();
    }

    public Collection<T> getValues()
    {
        return parentStorage.getValues();
    }

    /**
     * The parent decides whether values are copied; this proxy passes them through unchanged.
     */
    public void init(Collection<T> values)
    {
        parentStorage.init(values);
    }

    public void init(T value)
    {
        parentStorage.init(value);
    }

    public void remove(Collection<Long> ids, RoledId user)
    {
        parentStorage.remove(ids, user);
    }

    public void remove(Long id, RoledId user)
    {
        parentStorage.remove(id, user);
    }

    public void removeChangeListener(ObjectStorageChangeListener<? super T> listener)
    {
        parentStorage.removeChangeListener(listener);
    }

    public void removeWeakListener(ObjectStorageChangeListener<? super T> weakListener)
    {
        parentStorage.removeWeakListener(weakListener);
    }

    public int size()
    {
        return parentStorage.size();
    }

    public void update(Collection<T> values, boolean copyInstances)
    {
        parentStorage.update(values, copyInstances);
    }

    public void update(Collection<T> values)
    {
        parentStorage.update(values);
    }

    public void update(T value)
    {
        parentStorage.update(value);
    }
}
